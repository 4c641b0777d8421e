/*
 * Stand-in for the AppChina account SDK (a sign-in service this project cannot carry): only the
 * members the project calls. See README.md, "Stand-ins".
 */
package com.appchina.usersdk;

import android.app.Activity;

/**
 * The SDK's floating account button. It keeps whether it is shown and the account-centre
 * listener it was given, through which a test acts as the account centre.
 */
public class YYHToolBar
{
    private static YYHToolBar instance;

    private AccountCenterListener accountCenterListener;
    private boolean shown;

    public static YYHToolBar getInstance(Activity activity, int position, int x, int y, boolean dragable,
            AccountCenterListener accountCenterListener, boolean showShop, AccountCenterOpenShopListener shopListener,
            boolean showForum)
    {
        if (instance == null)
            instance = new YYHToolBar();
        // Position, drag and shop or forum arguments are ignored, whereas the real SDK uses them
        // to lay out its bar.
        instance.accountCenterListener = accountCenterListener;
        return instance;
    }

    /** The bar the SDK handed out last, or null. */
    public static YYHToolBar current()
    {
        return instance;
    }

    public void show()
    {
        shown = true;
    }

    public void hide()
    {
        shown = false;
    }

    public boolean isShown()
    {
        return shown;
    }

    public AccountCenterListener getAccountCenterListener()
    {
        return accountCenterListener;
    }
}
