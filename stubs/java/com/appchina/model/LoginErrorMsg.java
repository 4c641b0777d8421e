/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.model;

/** Why a login failed. */
public class LoginErrorMsg
{
    public int status;

    public LoginErrorMsg(int status)
    {
        this.status = status;
    }
}
