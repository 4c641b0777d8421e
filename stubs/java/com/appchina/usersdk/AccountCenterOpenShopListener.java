/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

import android.app.Activity;

/** Asked when the account centre wants the game's shop. */
public interface AccountCenterOpenShopListener
{
    boolean openShop(Activity accountCenterActivity);
}
