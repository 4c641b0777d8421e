/*
 * Stand-in for the iapppay pay SDK (a billing service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.iapppay.mpay.ifmgr;

import android.app.Activity;
import android.util.Log;

/**
 * Starts payments. Every payment ends unpaid (PAY_FAILED) unless a test's own call to
 * setPayAnswer has set the answer for the next one.
 */
public class SDKApi
{
    public static final int PAY_FAILED = 1002;

    private static final String TAG = "SDKApi";

    private static int answerCode = PAY_FAILED;
    private static String answerSign;

    public static void init(Activity activity, int orientation, String appId)
    {
        // Only logs, whereas the real SDK sets itself up here.
        Log.i(TAG, "init " + appId);
    }

    /** Sets how the next payment ends. */
    public static void setPayAnswer(int resultCode, String signValue)
    {
        answerCode = resultCode;
        answerSign = signValue;
    }

    public static void startPay(Activity activity, String order, IPayResultCallback callback)
    {
        Log.i(TAG, "startPay " + order);
        int code = answerCode;
        String sign = answerSign;
        answerCode = PAY_FAILED;
        answerSign = null;
        // Answers at once, with no payment screen.
        callback.onPayResult(code, sign, code == PAY_FAILED ? "unpaid" : "");
    }
}
