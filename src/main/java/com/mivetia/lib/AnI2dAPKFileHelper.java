/*
 * Lazily created singleton that holds whatever Context setContext last gave it; the field stays
 * null until setContext is called.
 */
package com.mivetia.lib;

import android.content.Context;

/**
 * Keeps the application context for the engine's file access.
 */
public class AnI2dAPKFileHelper
{
    private static AnI2dAPKFileHelper instance = null;

    private Context mContext;

    public static AnI2dAPKFileHelper getInstance()
    {
        if (instance == null)
            instance = new AnI2dAPKFileHelper();
        return instance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }
}
