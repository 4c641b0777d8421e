/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

/** What the account centre tells the game. */
public interface AccountCenterListener
{
    void onLogout();

    void onChangeAccount(Account oldAccount, Account newAccount);
}
