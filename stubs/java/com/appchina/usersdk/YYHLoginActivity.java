/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

import android.app.Activity;
import android.os.Bundle;

/** The SDK's login screen: reports the outcome as soon as it opens. */
public class YYHLoginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AccountManager.finishLogin(this);
    }
}
