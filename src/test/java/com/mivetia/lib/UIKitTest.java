/*
 * Exercises the kit the game uses for its on-screen controls, on a 1280 by 720 mdpi screen. It
 * covers edit boxes with their placement, input types, limits and focus reports; in-game and
 * external web pages; images picked or captured through the helper activities; and the map toast
 * and progress dialog. Each test starts from TestGame.launch and uses AnI2dActivity.m_UIKit. Calls
 * that post to the main thread are followed by TestGame.idle, and reports to the game are checked
 * by waiting for the lines TestGame records.
 */
package com.mivetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivetia.castle.CastleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class UIKitTest
{
    @Test
    public void editBoxOpensScaledAndReportsFocusKeysAndDone() throws Exception
    {
        TestGame.launch();
        AnI2dUIKit kit = AnI2dActivity.m_UIKit;
        // Opens box 3 as a password box at 480, 320, sized 200 by 40, with max length 8, red text,
        // anchor 0x01 | 0x02 and font size 24. On this screen each placement value is multiplied
        // by 1.125 (480 to 540, 320 to 360, 200 to 225, 40 to 45), while the font size reads back
        // as 18 pixels.
        kit.openEdittext("", 3, AnI2dUIKit.EDITOR_TYPE_PASSWORD, 480, 320, 200, 40, 1, 0, 8, 0xFFFF0000, 0x01 | 0x02, 24);
        TestGame.idle();

        EditText box = kit.m_EditText[3];
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(540, place.leftMargin);
        assertEquals(360, place.topMargin);
        assertEquals(225, place.width);
        assertEquals(45, place.height);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box.getInputType());
        assertEquals(18f, box.getTextSize(), 0.01f);
        assertEquals(0xFFFF0000, box.getCurrentTextColor());
        assertEquals(Gravity.TOP | Gravity.LEFT, box.getGravity());
        assertEquals(8, ((InputFilter.LengthFilter) box.getFilters()[0]).getMax());

        // Showing the keyboard focuses box 3, which the game hears as focus true for index 3.
        kit.showKeyboard(3);
        TestGame.idle();
        TestGame.await("nativeOnFocusEditor(3, true)");
        // Box 3 has focus, so the colour tail #0000ff is cut and only "a" stays.
        box.setText("a#0000ff");
        assertEquals("a", box.getText().toString());
        kit.OnKeyboardPressed();
        TestGame.await("nativeOnKeyPressed(3)");
        // IME_ACTION_DONE from the box gets its own report, separate from the one
        // OnKeyboardPressed sends.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestGame.await("nativeOnKeyboardDone(3)");
        // resignKeyboard posts its work, so idle runs it before the blur report is awaited.
        kit.resignKeyboard();
        TestGame.idle();
        TestGame.await("nativeOnFocusEditor(3, false)");

        kit.setEdittextValue(3, "hero");
        TestGame.idle();
        assertEquals("hero", kit.getEdittextValue(3));
        kit.hideEdittext(3);
        TestGame.idle();
        assertEquals(View.INVISIBLE, box.getVisibility());
        kit.showEdittext(3);
        TestGame.idle();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(kit.checkSetCharNum("hero"));
    }

    @Test
    public void editBoxTypesLimitsAnchorsAndColourCut() throws Exception
    {
        TestGame.launch();
        AnI2dUIKit kit = AnI2dActivity.m_UIKit;
        // Box 0 is a number box with max length 0 and anchor 0x08 | 0x04. Box 1 passes 1 in the
        // multi-line place and -1 as its max. The third call opens index EDITOR_NUMBER.
        kit.openEdittext("", 0, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 0, 100, 30, 1, 0, 0, 0, 0x08 | 0x04, 12);
        kit.openEdittext("", 1, AnI2dUIKit.EDITOR_TYPE_NUMBER, 0, 0, 100, 30, 1, 1, -1, 0, 0x20 | 0x10, 12);
        kit.openEdittext("", AnI2dUIKit.EDITOR_NUMBER, AnI2dUIKit.EDITOR_TYPE_NORMAL, 0, 0, 100, 30, 1, 0, 5, 0, 0, 12);
        TestGame.idle();

        EditText number = kit.m_EditText[0];
        assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType());
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, number.getGravity());
        number.setText("42");
        assertEquals("a max of 0 blocks input", "", number.getText().toString());

        EditText lines = kit.m_EditText[1];
        assertEquals("multi-line overrides the type", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, lines.getInputType());
        assertEquals("multi-line ignores the anchor", Gravity.TOP, lines.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        // A max of -1 gives a length filter of 200, not an unlimited box.
        assertEquals(200, ((InputFilter.LengthFilter) lines.getFilters()[0]).getMax());

        lines.setText("ab#00aaff");
        assertEquals("no box has focus: nothing is cut", "ab#00aaff", lines.getText().toString());
        // Giving box 1 focus turns the colour cut on for its text.
        kit.onFocusEditor(lines, true);
        // Only the last #-part is cut. ab#12FF0Gz#00aaff keeps ab#12FF0Gz with its earlier
        // #12FF0G. red#xxxxxx! loses everything from # even though x is not hex. tail#12345, with
        // five characters after #, is left whole.
        lines.setText("ab#12FF0Gz#00aaff");
        assertEquals("ab#12FF0Gz", lines.getText().toString());
        lines.setText("red#xxxxxx!");
        assertEquals("red", lines.getText().toString());
        lines.setText("tail#12345");
        assertEquals("tail#12345", lines.getText().toString());
        kit.onFocusEditor(kit.m_EditText[2], false);
        assertEquals("another box's blur keeps the focus", 1, kit.m_curEditText);
        // Only the focused box's own blur clears m_curEditText to -1.
        kit.onFocusEditor(lines, false);
        assertEquals(-1, kit.m_curEditText);
        // Index EDITOR_NUMBER was passed to openEdittext above, yet no value is read back for it.
        assertNull(kit.getEdittextValue(AnI2dUIKit.EDITOR_NUMBER));
    }

    @Test
    public void webPageOpensInTheGameOrTheBrowserAndDownloadsGoToTheBrowser() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        AnI2dUIKit kit = AnI2dActivity.m_UIKit;
        // With true, the page opens in the game's web view under the given title, and the kit sets
        // the back button's text.
        kit.openURL("公告", "http://localhost/notice", true);
        TestGame.idle();
        assertEquals("公告", kit.m_WebTitle.getText().toString());
        assertEquals("返回", kit.m_WebButton.getText().toString());
        for (View part : new View[] { kit.m_WebTitle, kit.m_WebButton, kit.m_WebView })
            assertEquals(View.VISIBLE, part.getVisibility());
        assertEquals("http://localhost/notice", shadowOf(kit.m_WebView).getLastLoadedUrl());

        // The back button hides all three parts again.
        kit.m_WebButton.performClick();
        for (View part : new View[] { kit.m_WebTitle, kit.m_WebButton, kit.m_WebView })
            assertEquals(View.INVISIBLE, part.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        // With false, the URL goes to an outside ACTION_VIEW intent instead of the web view.
        kit.openURL("", "http://localhost/shop", false);
        TestGame.idle();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/shop", browser.getDataString());

        // A download started from the web view is also sent out as ACTION_VIEW. The loop polls for
        // up to five seconds, because the test does not assume the intent is started before
        // onDownloadStart returns.
        shadowOf(kit.m_WebView).getDownloadListener().onDownloadStart("http://localhost/game.apk", "", "", "application/octet-stream", 10);
        Intent download = null;
        for (int i = 0; i < 500 && download == null; i++)
        {
            Thread.sleep(10);
            download = shadow.getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost/game.apk", download.getDataString());
    }

    @Test
    public void pickedAndCapturedImagesReachTheGame() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        // An 8 by 6 PNG is written first, so the picked URI points at an image that can be
        // decoded.
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture))
        {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        AnI2dActivity.m_UIKit.openGallery();
        // openGallery only starts AnI2dGalleryActivity, so the helper is built from the started
        // intent. On create, it asks for an ACTION_PICK of any image type, expecting a result.
        Activity gallery = Robolectric.buildActivity(AnI2dGalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // An OK result with the file's URI must post the image bytes to the game once, with a
        // non-zero length, and must finish the helper.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(gallery.isFinishing());
        List<String> posted = TestGame.linesStartingWith("nativeGamePostImage(");
        assertEquals(1, posted.size());
        assertTrue(posted.get(0), posted.get(0).matches("nativeGamePostImage\\(byte\\[[1-9][0-9]*\\]\\)"));

        AnI2dActivity.m_UIKit.openCamera();
        Activity camera = Robolectric.buildActivity(AnI2dCameraActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // The camera returns its picture as the data extra, here a 4 by 3 bitmap, which must be
        // posted as a second non-empty byte array.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(camera.isFinishing());
        posted = TestGame.linesStartingWith("nativeGamePostImage(");
        assertEquals(2, posted.size());
        assertTrue(posted.get(1), posted.get(1).matches("nativeGamePostImage\\(byte\\[[1-9][0-9]*\\]\\)"));

        AnI2dActivity.m_UIKit.openGallery();
        Activity cancelled = Robolectric.buildActivity(AnI2dGalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // A cancelled pick with no data still finishes the helper.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        assertEquals("a cancel posts nothing", 2, TestGame.linesStartingWith("nativeGamePostImage(").size());
    }

    @Test
    public void mapWithoutTheAddOnShowsItsToastAndTheProgressDialogComesAndGoes() throws Exception
    {
        TestGame.launch();
        // Without the map add-on, the kit only shows a toast.
        AnI2dActivity.m_UIKit.openMap(22.5, 113.9, "castle");
        TestGame.idle();
        assertEquals(1, ShadowToast.shownToastCount());

        AnI2dActivity.m_UIKit.showProgressBar(true, "加载中");
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("加载中", shadowOf(progress).getTitle().toString());
        // Showing again while already shown keeps the same dialog instead of opening a new one;
        // false then dismisses it.
        AnI2dActivity.m_UIKit.showProgressBar(true, "again");
        assertSame(progress, ShadowDialog.getLatestDialog());
        AnI2dActivity.m_UIKit.showProgressBar(false, "");
        assertFalse(progress.isShowing());
    }
}
