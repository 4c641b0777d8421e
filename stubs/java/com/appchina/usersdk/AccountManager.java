/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.appchina.model.LoginErrorMsg;

/**
 * Entry to sign-in. It knows no account until a test's own call gives it one with
 * setSignInAccount; its login screen then signs that account in, and without one it fails.
 */
public class AccountManager
{
    private static final String TAG = "AccountManager";

    private static Account signInAccount;
    private static Account currentUser;
    private static CallBackListener loginListener;

    public static void initSetting(Activity activity)
    {
        Log.i(TAG, "initSetting " + activity.getPackageName());
    }

    /** The account the login screen will sign in; null leaves it none. */
    public static void setSignInAccount(Account account)
    {
        signInAccount = account;
        currentUser = null;
    }

    public static void openYYHLoginActivity(Activity activity, int orientation, CallBackListener listener, boolean showWelcome)
    {
        loginListener = listener;
        activity.startActivity(new Intent(activity, YYHLoginActivity.class));
    }

    public static Account getCurrentUser()
    {
        return currentUser;
    }

    /** Called by the login screen: signs the given account in, or reports the failure. */
    static void finishLogin(Activity loginActivity)
    {
        if (signInAccount == null)
        {
            loginListener.onLoginError(loginActivity, new LoginErrorMsg(-1));
            return;
        }
        currentUser = signInAccount;
        loginListener.onLoginSuccess(loginActivity, currentUser);
    }
}
