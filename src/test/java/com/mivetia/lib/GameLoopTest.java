/*
 * Drives a freshly launched CastleActivity through its game loop under Robolectric. The tests
 * check that touches, keys, accelerometer readings, pause and resume, quit confirmation, screen
 * capture and the files check all reach the game, using the lines TestGame records from
 * System.out. Each test starts with TestGame.launch, which resets the shared singletons, and most
 * then call giveSize so the game has started before anything else is sent. Order is checked by
 * comparing the indexes TestGame.await returns, since each is the first place its line was
 * recorded.
 */
package com.mivetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.mivetia.castle.CastleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest
{
    @Test
    public void touchesKeysAndTheAccelerometerReachTheGame() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        I2dSurface surface = TestGame.giveSize(800, 480);
        AnI2dActivity.createGLContext(16, true);

        long now = SystemClock.uptimeMillis();
        // The first finger goes down at (10, 20). The next event carries both pointers, as a real
        // pointer-down does, so the count check at the end of this block shows that only finger 1
        // is reported for it.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        at[0].x = 10f; at[0].y = 20f; at[0].pressure = 1f;
        at[1].x = 300f; at[1].y = 200f; at[1].pressure = 1f;
        // ACTION_POINTER_DOWN is 5 and ACTION_POINTER_INDEX_SHIFT is 8, so this is 5 | 256 = 261:
        // a pointer-down for the pointer at index 1, whose id is 1.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, secondDown, 2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
        // The surface only queues events until the loop runs. startLoop then delivers them in
        // arrival order, and with the activity not paused it returns, so the test can go on.
        assertEquals("touches wait for the game's loop", 0, TestGame.count("onNativeTouch(0, 0, 10, 20, 1)"));
        AnI2dActivity.startLoop();
        assertTrue(TestGame.await("onNativeTouch(0, 0, 10, 20, 1)") < TestGame.await("onNativeTouch(0, 1, 300, 200, 1)"));
        assertEquals("the second finger's down is its own", 1, TestGame.count("onNativeTouch(0, 0, 10, 20, 1)"));

        // KEYCODE_DPAD_UP is 19, the number the game is expected to receive for both the press and
        // the release.
        surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        surface.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        TestGame.await("onNativeKeyDown(19)");
        TestGame.await("onNativeKeyUp(19)");

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Robolectric's SensorManager has no accelerometer until one is added, so it is added
        // before initAccel registers the game's listener; an event sent earlier would reach no
        // listener.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        AnI2dActivity.initAccel();
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 9.5f }).build());
        TestGame.await("onNativeAccel(1, 2, 9.5)");
        // closeAccel must unregister the listener, leaving the shadow manager with none.
        AnI2dActivity.closeAccel();
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void pauseAndResumeReachTheGameAndItsLoop() throws Exception
    {
        // The controller is kept so that the same activity can be paused and resumed.
        ActivityController<CastleActivity> controller = TestGame.launch();
        TestGame.giveSize(800, 480);
        AnI2dActivity.createGLContext(16, true);

        // Pausing before the loop starts makes startLoop block, so it runs on its own thread;
        // calling it on the test thread would hang the test.
        controller.pause();
        TestGame.await("nativePause()");
        Thread loop = new Thread(new Runnable() {
            public void run() { AnI2dActivity.startLoop(); }
        });
        loop.start();
        // Started while paused, the loop first reports lost focus. join(200) then times out,
        // showing the loop is still waiting rather than finished.
        TestGame.await("nativeSendFocusEvent(0)");
        loop.join(200);
        assertTrue("the loop waits while paused", loop.isAlive());

        // After resume the loop must return within five seconds, and nativeResume must be recorded
        // before the focus-regained line.
        controller.resume();
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertTrue(TestGame.await("nativeResume()") < TestGame.await("nativeSendFocusEvent(1)"));
    }

    @Test
    public void backAndGameQuitAskBeforeExitingAndConfirmEndsTheGame() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();

        // The back key does not finish the activity at once. It shows a confirm dialog, whose
        // message, title and cancel text are checked exactly as given.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs what the click posted. After that, cancel must have left the
        // dialog dismissed and the activity running.
        TestGame.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // GameQuit posts its dialog, so the looper must be idled before the latest dialog is read.
        AnI2dActivity.GameQuit();
        TestGame.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirm ends with System.exit(0), which would stop the test JVM. A SecurityManager that
        // turns exit into a SecurityException prevents that, while its empty checkPermission
        // overrides let every other check pass, including the later call that restores the old
        // manager.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestGame.idle();
            // Reached only if confirm did not call System.exit.
            fail("confirm should end the process");
        }
        catch (SecurityException expected)
        {
            assertEquals("exit 0", expected.getMessage());
        }
        finally
        {
            System.setSecurityManager(before);
        }
        // These hold after the exception, so finishing the activity and killing the process happen
        // before the exit call inside the confirm handler.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void splashGoesAndTheNextFlipWritesTheScreenImage() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        // swtichContentView clears m_Splash. The layout's child count afterwards is checked
        // against a fixed tally that includes the 15 edit boxes LaunchTest counts.
        AnI2dActivity.swtichContentView();
        assertNull(AnI2dActivity.m_UIKit.m_Splash);
        assertEquals(1 + 15 + 3, AnI2dActivity.m_UIKit.getLayoutView().getChildCount());

        // The 64 by 40 surface differs from the requested 32 by 20, so the checks below show the
        // file takes the asked size, not the screen's.
        TestGame.giveSize(64, 40);
        File png = new File(activity.getCacheDir(), "shot.png");
        // saveScreenImage only records the request. The file appears at the next flipBuffers,
        // which also sets saveImageState back to 0.
        AnI2dActivity.saveScreenImage(png.getPath(), true, 32, 20);
        AnI2dActivity.flipBuffers();
        assertEquals(0, AnI2dActivity.saveImageState);
        Bitmap image = BitmapFactory.decodeFile(png.getPath());
        assertEquals(32, image.getWidth());
        assertEquals(20, image.getHeight());
        // 0x89 is the first byte of every PNG signature, so it shows that true chose PNG; a JPEG
        // starts with 0xFF, checked below for false.
        assertEquals(0x89, firstByte(png));

        File jpeg = new File(activity.getCacheDir(), "shot.jpg");
        AnI2dActivity.saveScreenImage(jpeg.getPath(), false, 16, 10);
        AnI2dActivity.flipBuffers();
        assertEquals(0xFF, firstByte(jpeg));
        assertEquals(16, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());

        // With the file deleted and no new request, a further flip must not write it again, so
        // each request is served once.
        jpeg.delete();
        AnI2dActivity.flipBuffers();
        assertFalse("nothing asked, nothing written", jpeg.exists());
    }

    @Test
    public void filesInPlaceAreCheckedInTheFilesFolder() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        assertTrue(activity.getFilesDir().isDirectory());
        // Both checks report false on a fresh launch with a newly created files folder.
        assertFalse(AnI2dActivity.checkUpdating());
        assertFalse(AnI2dActivity.checkCopiedFiles());
    }

    /**
     * Returns the file's first byte as 0 to 255, or -1 for an empty file; try-with-resources
     * closes the stream.
     */
    private static int firstByte(File file) throws Exception
    {
        try (FileInputStream in = new FileInputStream(file))
        {
            return in.read();
        }
    }
}
