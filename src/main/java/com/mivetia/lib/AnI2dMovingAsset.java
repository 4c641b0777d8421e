/*
 * Checks for a file by name under the context's private files directory; a name containing
 * separators is resolved as a relative path beneath that directory.
 */
package com.mivetia.lib;

import android.content.Context;

import java.io.File;

/**
 * Answers whether a file has been put in place in the app's files folder.
 */
public class AnI2dMovingAsset
{
    private Context mContext;

    public AnI2dMovingAsset(Context context)
    {
        mContext = context;
    }

    public boolean isExistedFile(String fileName)
    {
        return new File(mContext.getFilesDir(), fileName).exists();
    }
}
