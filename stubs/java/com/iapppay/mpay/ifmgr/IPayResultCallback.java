/*
 * Stand-in for the iapppay pay SDK (a billing service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.iapppay.mpay.ifmgr;

/** How a payment ends: its result code, the signed answer and a message. */
public interface IPayResultCallback
{
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
