/*
 * Checks what one launch builds: the kit's layout holding the surface, an image view, 15 hidden
 * edit boxes and hidden web views, plus the paths sent to the game at start. It also checks that
 * the screen size reaches the game before init, and that a second activity takes over the kit's
 * existing views.
 */
package com.mivetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivetia.castle.CastleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    @Test
    public void launchLayersTheViewsAndTheSizedSurfaceStartsTheGame() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();

        RelativeLayout layout = AnI2dActivity.m_UIKit.getLayoutView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(layout, content.getChildAt(0));
        assertSame(AnI2dActivity.mSurface, layout.getChildAt(0));
        // Child 1, just above the surface, is an image view.
        assertTrue(layout.getChildAt(1) instanceof ImageView);
        int editors = 0;
        for (int i = 0; i < layout.getChildCount(); i++)
        {
            View child = layout.getChildAt(i);
            if (child instanceof EditText && child.getVisibility() == View.INVISIBLE)
                editors++;
            if (child instanceof WebView)
                assertEquals(View.INVISIBLE, child.getVisibility());
        }
        assertEquals(15, editors);
        TestGame.await("nativeSetMainAppPath(i2d_demo, Save, Caches)");

        TestGame.giveSize(800, 480);
        // The size must be recorded before nativeInit; the indexes await returns give the order.
        assertTrue(TestGame.await("nativeSetScreenSize(800, 480)") < TestGame.await("nativeInit()"));

        // This build skips TestGame.launch, so the kit singleton is kept. The new activity is
        // expected to put the kit's existing web view back under the kit's layout.
        Robolectric.buildActivity(CastleActivity.class).setup();
        assertSame("a second launch takes the kit's views", AnI2dActivity.m_UIKit.getLayoutView(), AnI2dActivity.m_UIKit.m_WebView.getParent());
    }
}
