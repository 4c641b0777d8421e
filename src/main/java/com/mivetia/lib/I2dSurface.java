/*
 * SurfaceView that feeds its window size, touches, keys and accelerometer readings into
 * AnI2dActivity's static fields and native calls, and owns the EGL display, config, context and
 * window surface. surfaceChanged publishes the size under I2dThreadLock, wakes the waiters and
 * starts the game thread once; surfaceDestroyed only clears mHasSurface. initEGL must succeed
 * before createEGLSurface or flipEGL do anything. Because EGL makes a context current on the
 * calling thread, drawing and flipEGL must come from the thread that ran createEGLSurface. flipEGL
 * also serves a pending screenshot request through saveFrame.
 */
package com.mivetia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The game's drawing surface: hands its size, touches, keys and the accelerometer to the game,
 * starts the game thread, and holds the EGL context the game draws with.
 */
public class I2dSurface extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener
{
    private static final String TAG = "I2dSurface";

    /**
     * Created on the first surfaceChanged; later size changes reuse the same thread.
     */
    private Thread mGameThread;

    private EGLDisplay mEglDisplay;
    private EGLConfig mEglConfig;
    private EGLContext mEglContext;
    private EGLSurface mEglSurface;

    public I2dSurface(Context context)
    {
        super(context);
        getHolder().addCallback(this);
        // The view needs focus for onKeyDown and onKeyUp to reach it.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The size, both flags and the native resize are set together under the lock, so a thread
        // waiting on I2dThreadLock sees them as one update when notifyAll wakes it.
        synchronized (AnI2dActivity.I2dThreadLock)
        {
            AnI2dActivity.mWidth = width;
            AnI2dActivity.mHeight = height;
            AnI2dActivity.mHasSurface = true;
            AnI2dActivity.mSizeChange = true;
            AnI2dActivity.nativeSetScreenSize(width, height);
            AnI2dActivity.onNativeResize(width, height, dm.density, dm.densityDpi);
            AnI2dActivity.I2dThreadLock.notifyAll();
        }
        // Started only after the size has been published, so the game thread's first look at those
        // fields already finds a surface.
        if (mGameThread == null)
        {
            mGameThread = new Thread(new I2dRunner(), "I2dGameThread");
            mGameThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // The EGL surface is left as it is; only this flag tells the game that the window is gone.
        synchronized (AnI2dActivity.I2dThreadLock)
        {
            AnI2dActivity.mHasSurface = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // Secondary pointers are reported as plain down and up, so the game sees one pair per
        // finger. Example: a second finger landing gives ACTION_POINTER_DOWN with actionIndex 1,
        // which is sent as ACTION_DOWN for pointer 1 only.
        if (action == MotionEvent.ACTION_POINTER_DOWN)
            action = MotionEvent.ACTION_DOWN;
        else if (action == MotionEvent.ACTION_POINTER_UP)
            action = MotionEvent.ACTION_UP;

        // A move or cancel concerns every pointer; a down or up only the pointer it names.
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL || i == actionIndex)
                AnI2dActivity.i2dActivity.addTouchEvent(action, event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
        }
        // Consumes every touch, so the view keeps receiving the later events of each gesture.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is left to the normal view handling; every other key is consumed and sent to the
        // game.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        AnI2dActivity.onNativeKeyDown(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event);
        AnI2dActivity.onNativeKeyUp(keyCode);
        return true;
    }

    /**
     * Enabling registers for the device's default sensor of that type, if there is one, at game
     * rate. Disabling drops every registration this listener holds, not just the one for that
     * type.
     */
    public void enableSensor(int type, boolean enabled)
    {
        SensorManager sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (enabled)
        {
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null)
                sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        else
        {
            sm.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Only accelerometer readings reach the game, even if another sensor type was enabled.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            AnI2dActivity.onNativeAccel(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Makes the game's GL context, GLES 2 when gles2 is set and GLES 1 otherwise, with a depth
     * buffer of depthSize bits, then the window surface over this view.
     */
    public void initEGL(int depthSize, boolean gles2)
    {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // On failure mEglDisplay is reset to null and no context is made, so createEGLSurface
        // later returns at once.
        if (mEglDisplay == null || !EGL14.eglInitialize(mEglDisplay, version, 0, version, 1))
        {
            Log.e(TAG, "no EGL display");
            mEglDisplay = null;
            return;
        }

        // Asks for RGB 565 with the requested depth size; only one config is fetched, the first in
        // EGL's sorted list of matches.
        int renderable = gles2 ? EGL14.EGL_OPENGL_ES2_BIT : EGL14.EGL_OPENGL_ES_BIT;
        int[] attribs = { EGL14.EGL_RED_SIZE, 5, EGL14.EGL_GREEN_SIZE, 6, EGL14.EGL_BLUE_SIZE, 5,
                EGL14.EGL_DEPTH_SIZE, depthSize, EGL14.EGL_RENDERABLE_TYPE, renderable, EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Here the display stays initialised but mEglContext stays null, so createEGLSurface does
        // nothing.
        if (!EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0)
        {
            Log.e(TAG, "no EGL config");
            return;
        }
        mEglConfig = configs[0];

        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, gles2 ? 2 : 1, EGL14.EGL_NONE };
        mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEglContext == null || mEglContext.equals(EGL14.EGL_NO_CONTEXT))
        {
            Log.e(TAG, "no EGL context");
            return;
        }
        // The game learns which shader support it has only after a context exists.
        AnI2dActivity.nativeSetShaderSupport(gles2);
        createEGLSurface();
    }

    /** Remakes the window surface, after a size change, and makes the context current on it. */
    public void createEGLSurface()
    {
        if (mEglContext == null)
            return;
        // The old surface is unbound before it is destroyed, so the context is never left current
        // on a destroyed surface.
        if (mEglSurface != null)
        {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
        }
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, getHolder(), new int[] { EGL14.EGL_NONE }, 0);
        // A failure is only logged; nothing is retried.
        if (mEglSurface == null || !EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))
            Log.e(TAG, "no EGL window surface");
    }

    /** Shows the frame, then writes it to the file saveScreenImage asked for, if any. */
    public void flipEGL()
    {
        if (mEglSurface != null)
            EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        // A value of 2 gives a PNG and any other nonzero value a JPEG; the request is cleared
        // after one frame either way.
        if (AnI2dActivity.saveImageState != 0)
        {
            saveFrame(AnI2dActivity.saveImageState == 2);
            AnI2dActivity.saveImageState = 0;
        }
    }

    private void saveFrame(boolean png)
    {
        int w = AnI2dActivity.mWidth;
        int h = AnI2dActivity.mHeight;
        // Four bytes per pixel, in R, G, B, A order, sized from the published width and height;
        // for example 1280x720 needs 3,686,400 bytes.
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);

        // GL rows run bottom-up; the bitmap's run top-down.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                // Example: with h = 720, bitmap row 0 reads GL row 719.
                int i = ((h - 1 - y) * w + x) * 4;
                // Repacks the RGBA bytes into an ARGB int: alpha moves to the top byte, followed
                // by red, green and blue.
                pixels[y * w + x] = (rgba.get(i + 3) & 0xff) << 24 | (rgba.get(i) & 0xff) << 16
                        | (rgba.get(i + 1) & 0xff) << 8 | (rgba.get(i + 2) & 0xff);
            }
        }
        Bitmap frame = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Scaled with filtering to the size the game asked for.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, AnI2dActivity.saveImageWidth, AnI2dActivity.saveImageHeight, true);
        try (FileOutputStream out = new FileOutputStream(AnI2dActivity.saveImagePath))
        {
            // Quality 90 matters only for JPEG.
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (IOException e)
        {
            Log.e(TAG, "cannot write " + AnI2dActivity.saveImagePath, e);
        }
    }
}
