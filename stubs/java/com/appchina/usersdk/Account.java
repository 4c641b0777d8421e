/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

/** A signed-in AppChina user. */
public class Account
{
    public long userId;
    public String openName;
    public String ticket;
}
