/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

import android.app.Activity;

import com.appchina.model.ErrorMsg;
import com.appchina.model.LoginErrorMsg;

/** How the login screen reports its outcome. */
public interface CallBackListener
{
    void onLoginSuccess(Activity loginActivity, Account account);

    void onLoginError(Activity loginActivity, LoginErrorMsg loginErrorMsg);

    void onError(Activity loginActivity, ErrorMsg errorMsg);
}
