/*
 * Sets the native library name and the exit dialog's strings before the base activity's onCreate
 * runs, then builds the surface, hands it and the display size to the UI kit singleton, and shows
 * the kit's layout as the content view. Activity results and new intents go to the base class
 * first and then to the platform SDK singleton.
 */
package com.mivetia.castle;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.mivetia.castle.yyh.R;
import com.mivetia.lib.AnI2dActivity;
import com.mivetia.lib.AnI2dUIKit;
import com.mivetia.lib.I2dSurface;
import com.mivetia.op.WSdkPlatform;

/**
 * The launcher: names the game library and the exit dialog's texts, then builds the game's
 * surface and the UI kit's layers over it.
 */
public class CastleActivity extends AnI2dActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These fields are assigned ahead of super.onCreate, so they already hold these values
        // while the base class is being created.
        i2dAppLibName = "castlegame";
        game_question_exit = getString(R.string.game_question_exit);
        game_prompt = getString(R.string.game_prompt);
        game_conform = getString(R.string.game_conform);
        game_cancel = getString(R.string.game_cancel);
        super.onCreate(savedInstanceState);

        mSurface = new I2dSurface(this);
        m_UIKit = AnI2dUIKit.getInstance();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The kit gets the whole display's size in pixels; the surface's own size is only known
        // later, when I2dSurface.surfaceChanged runs.
        m_UIKit.init(this, mSurface, dm.widthPixels, dm.heightPixels, R.drawable.splash, R.string.game_back);
        setContentView(m_UIKit.getLayoutView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees every result, including results for requests the game itself made.
        WSdkPlatform.getInstance().WSdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        WSdkPlatform.getInstance().WSdkOnNewIntent(intent);
    }
}
