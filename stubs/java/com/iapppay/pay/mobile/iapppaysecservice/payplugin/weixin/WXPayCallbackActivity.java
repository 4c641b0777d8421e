/*
 * Stand-in for the iapppay pay SDK (a billing service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.iapppay.pay.mobile.iapppaysecservice.payplugin.weixin;

import android.app.Activity;
import android.os.Bundle;

/** Where WeChat Pay returns to: it closes itself. */
public class WXPayCallbackActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
