/*
 * Hosts a native game engine inside an Android activity. onCreate loads the library named by
 * i2dAppLibName once, then builds the shared helpers: the path settings, the asset mover, the
 * location manager, the task thread and the exit handler. Lifecycle callbacks flip static flags
 * under I2dThreadLock. startLoop blocks the render loop on that lock until the app is resumed, a
 * surface exists and the size is positive, then sends focus events and drains queued touches to
 * native code. Touches queue under I2dEventLock. Exit requests travel from GameQuit through
 * m_Handler to dialog and then exit2, which ends the process.
 */
package com.mivetia.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;

import com.mivetia.op.WSdkPlatform;

import java.io.IOException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/*
    game activity
 */
public class AnI2dActivity extends Activity
{
	/**
	 * Message code that GameQuit posts and that the handler built in onCreate answers by showing
	 * the exit dialog.
	 */
	public static final int Handler_Quit_App = 3;
	public static final int Handler_send_Dimensional_Message = 34;
    protected static final String EndFile = "";
    protected static boolean isDebug = true;
    protected static boolean usingGLES1 = false;
    protected static String appPath = "i2d_demo";
    protected static String savePath = "Save";
    protected static String cachesPath = "Caches";
    protected static String appName = "i2dTest";

    /**
     * Handed to System.loadLibrary in onCreate, so it must name the engine library before the
     * first onCreate runs.
     */
    protected static String i2dAppLibName = "";

    /**
     * Dereferenced without a check by initAccel, closeAccel, createGLContext, flipBuffers and
     * startLoop, so it must be set before any of them run; onPause and onResume test it for null
     * first.
     */
    protected static I2dSurface mSurface = null;
    public static I2dTaskThread m_TaskThread;
    public static AnI2dUIKit m_UIKit;
    /**
     * Set in onCreate; the static helpers exit2, swtichContentView, setMediaPlayerDataSource,
     * loadSound and getAvailMemory reach the activity through it.
     */
    public static AnI2dActivity i2dActivity = null;
    /**
     * Created with the no-argument Handler constructor inside onCreate, so it binds to the main
     * thread's looper and its messages are handled on the UI thread.
     */
    public static Handler m_Handler;
    private static Bitmap lastBmp;
    private static ProgressDialog m_AlertDialog;

    /**
     * Becomes true only in createGLContext; until then startLoop skips focus events, surface
     * recreation and touch dispatch, and onCreate's once-only block runs again on each onCreate.
     */
    public static boolean mInit;
    /**
     * Read by needToWait; written under I2dThreadLock in onPause and onResume.
     */
    public static boolean mPause;
    public static boolean mHasSurface;
    public static boolean mSizeChange;
    public static int mWidth;    //屏幕宽高
    public static int mHeight;
    /**
     * saveScreenImage stores 2 for a PNG request and 1 otherwise; nothing here performs the save.
     */
    public static int saveImageState;
    public static int saveImageWidth;
    public static int saveImageHeight;
    public static String saveImagePath;

    /**
     * Zero-length arrays used only as monitors: I2dThreadLock guards the pause and surface flags
     * and the wait/notify between onResume and startLoop, and I2dEventLock guards queueEvent.
     */
    public static byte[] I2dThreadLock = new byte[0];
    public static byte[] I2dEventLock = new byte[0];
    
    public static long mAppid = 779033503;
    public static String game_question_exit = "";
    public static String game_prompt = "";
    public static String game_conform = "";
    public static String game_cancel = "";

    /**
     * A non-static inner class, so each instance needs an enclosing activity; that is why
     * addTouchEvent is an instance method.
     */
    public class TouchEvent
    {
    	TouchEvent(int _action, int _id, float _x, float _y, float _pressure)
    {
    		action = _action; id = _id; x = _x; y = _y; pressure = _pressure;
    }

    	public int	action;
    	public int	id;
    	public float x;
    	public float y;
    	public float pressure;
    }

    /**
     * LinkedList is not thread-safe, so queueEvent is only touched under I2dEventLock;
     * queueEventCopy is used only inside handleMotionEvents as a private snapshot.
     */
    public static Queue<TouchEvent> queueEvent = new LinkedList<TouchEvent>();
    private static Queue<TouchEvent> queueEventCopy = new LinkedList<TouchEvent>();

    /**
     * Posts instead of calling dialog directly so the AlertDialog is built on the UI thread from
     * any caller thread; m_Handler is null until onCreate has run.
     */
    public static void GameQuit()
    {
		Message ms = new Message();
		ms.what = Handler_Quit_App;
		m_Handler.sendMessage(ms);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // /////////////////////////////////////////////////////////// //
        // / ATTENTION: mInit is a static variable, and will be reset
        // / any time the system kills the process.
        // /////////////////////////////////////////////////////////// //
        super.onCreate(savedInstanceState);

        // mInit is set only by createGLContext, so an activity recreated before that runs this
        // block again, reloading the library and replacing the handler and task thread.
        if (mInit == false) // initialize which should be run once
        {
            // / unlock screen when app started
	        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	        // Disables the lock screen when the game starts so it shows without unlocking.
	        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("CastleActivity");
	        kl.disableKeyguard();

	        // Must come before nativeSetMainAppPath below; calling a native method before its
	        // library is loaded throws UnsatisfiedLinkError.
	        System.loadLibrary(i2dAppLibName);

            mWidth = 0;
            mHeight = 0;
            mPause = false;
            mHasSurface = false;
            mSizeChange = false;
            mInit = false;

            i2dActivity = this;
            nativeSetMainAppPath(appPath, savePath, cachesPath);
            AnI2dAPKFileHelper.getInstance().setContext(this);
            movingAsset = new AnI2dMovingAsset(this);
            // getInstance must run before init and before startRefreshLocation, because the
            // singleton's constructor creates the handler those calls post to.
            AnI2dLocationManager.getInstance();
            AnI2dLocationManager.init(this);
            m_TaskThread = new I2dTaskThread();

            // //// game exit message show
            m_Handler = new Handler() {
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case Handler_Quit_App:
                            dialog();
                            break;
                    }
                }
            };
			WSdkPlatform.getInstance().init_wsdk(this, this);
		}

    }

    /**
     * Always returns true; the sensor is switched on through mSurface.
     */
    public static boolean initAccel()
    {
        mSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, true);
        return true;
    }

    public static boolean closeAccel()
    {
        mSurface.enableSensor(Sensor.TYPE_ACCELEROMETER, false);
        return true;
    }

    /**
     * Returns true when movingAsset does not report the EndFile marker; checkCopiedFiles below
     * performs the same test.
     */
    protected static boolean checkUpdating() {
        if (movingAsset.isExistedFile(EndFile))
            return false;
        else
            return true;
    }

    protected static boolean checkCopiedFiles()
    {
        if (movingAsset.isExistedFile(EndFile)) 
        {
            return false;
        } 
        else 
        {
            return true;
        }
    }

    /**
     * Setting mPause under the lock makes the next startLoop block; nativePause is skipped while
     * no surface exists.
     */
    @Override
    protected void onPause() {
        synchronized (I2dThreadLock) {
            mPause = true;
            if (mSurface != null)
                nativePause();
        }
        super.onPause();

        // 隐藏悬浮按钮
        WSdkPlatform.getInstance().WSdkShowFloatButton(0, 0, false);
    }

    /**
     * notifyAll wakes a render thread blocked in startLoop's wait; without it that thread would
     * stay asleep after resume.
     */
    @Override
    protected void onResume() {
        synchronized (I2dThreadLock) {
            mPause = false;
            I2dThreadLock.notifyAll();
            if (mSurface != null)
                nativeResume();
        }
        super.onResume();

        // 显示悬浮按钮
        WSdkPlatform.getInstance().WSdkShowFloatButton(0, 0, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears the UI kit's views when it exists, then removes the platform float button after
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.d("XXXX", "On Destroy!!");
        if (m_UIKit != null)
            m_UIKit.m_RelativeLayout.removeAllViews();
        super.onDestroy();
        WSdkPlatform.getInstance().WSdkDestroyFloatButton();
    }

    public static native void nativeInit();

    public static native void nativeQuit();

    public static native Object[] nativeExitMessage();

    public static native void nativeResetGameData();

    public static native void nativeResume();

    public static native void nativePause();

    public static native void nativeSendFocusEvent(int touchType);

    public static native void nativeOnKeyboardDone(int editorId);

    public static native void nativeOnFocusEditor(int editorId, boolean focus);

    public static native void nativeOnKeyPressed(int editorId);

    // 支付返回交易结果
    public static native void nativePurchaseSuccess();

    public static native void nativePurchaseFail();

    public static native void nativeGamePostImage(byte[] imageBytes);
    public static native void nativeWtloginCallback(byte[] key, byte[] sig);

    public static native void nativeSetScreenSize(int width, int height);

    public static native void onNativeResize(int x, int y, float density, float densityDpi);

    public static native void nativeSetShaderSupport(boolean enable);

    public static native void nativeSetAssetManager(AssetManager assetManager);

    public static native void nativeSetLocation(double lgt, double lati);

    public static native void nativeSetMainAppPath(String app, String save, String caches);

    public static native void onNativeAccel(float x, float y, float z);

    public static native void onNativeKeyUp(int keycode);

    public static native void onNativeKeyDown(int keycode);

    public static native void onNativeTouch(int action, int pid, float x, float y, float p);

    /**
     * Replaces the stored intent so later getIntent calls see the newest one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Back is always consumed and opens the exit dialog; other keys fall through to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
            bResult = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_ENTER)
                event.getAction();
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

    /**
     * Reads availMem in bytes from ActivityManager and formats it as a readable size using
     * i2dActivity as the context.
     */
    private String getAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(i2dActivity, mi.availMem);// 将获取的内存大小规格化
    }

    /**
     * Button and message texts come from the static game_* strings, so they should be set before
     * the dialog is shown. Confirm calls WSdkExit and then exit2; cancel only dismisses.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(game_question_exit);
		builder.setTitle(game_prompt);

		builder.setPositiveButton(game_conform,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        WSdkPlatform.getInstance().WSdkExit();
                        dialog.dismiss();
                        exit2();
                }
        });

        builder.setNegativeButton(game_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Posted to the UI thread so finish runs there. The process is then killed, so no state
	 * survives for a later launch except what was saved.
	 */
	public static void exit2(){
		i2dActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                //wsdk 退出
				WSdkPlatform.getInstance().WSdkDestroyFloatButton();
				i2dActivity.finish();
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
		});
	}

    /**
     * Marks the engine initialised after EGL setup, which enables the later steps of startLoop.
     */
    public static void createGLContext(int depthSize, boolean gles2)
    {
        mSurface.initEGL(depthSize, gles2);
        mInit = true;
    }

    /**
     * Under the lock it keeps the pause flag as it was on entry. If paused after init, it sends
     * focus 0, waits until needToWait is false, rebuilds the EGL surface after a size change, and
     * sends focus 1 if it had been paused. Touches are then dispatched outside the lock. Example:
     * entering while paused sends 0, blocks until onResume notifies, then sends 1. It always
     * returns 1.
     */
    public static int startLoop()
    {
        synchronized (I2dThreadLock)
        {
            boolean storePause = mPause; //check if it's mPause flag was useful
            // //// send lose focus message.
            if( mPause && mInit)
            	AnI2dActivity.nativeSendFocusEvent(0);

            // A loop rather than a single wait, because the condition must be rechecked after
            // every wake: a notify can arrive while the surface is still missing, and wait can
            // wake spuriously.
            while (needToWait())
            {
                try
                {
                    I2dThreadLock.wait();
                }
                catch (InterruptedException e)
                {
                    Log.e("I2d Demo", "thread lock error");
                    e.printStackTrace();
                }
            }
            if (mSizeChange && mInit)
            {
                mSurface.createEGLSurface();
                mSizeChange = false;
            }

            if( storePause && mInit)
            	AnI2dActivity.nativeSendFocusEvent(1);
        }

        // Read outside the lock, so a pause that lands after the wait ends can still skip this
        // frame's touches.
        if (mInit && !mPause) {
            handleMotionEvents();
        }

        return 1;
    }

    /**
     * True while paused, without a surface, or with either dimension at or below zero; for
     * example, a 1080 by 0 size still waits.
     */
    public static boolean needToWait()
    {
        return (mPause || !mHasSurface || (mWidth <= 0 || mHeight <= 0));
    }

    /**
     * Does no work and always returns 1.
     */
    public static int endLoop()
    {
        return 1;
    }

    public static void flipBuffers() {
        mSurface.flipEGL();
    }

    /**
     * Removes the splash view on the UI thread, since views may only be changed there, and drops
     * the reference.
     */
    public static void swtichContentView()
    {
        i2dActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
                m_UIKit.m_RelativeLayout.removeView(m_UIKit.m_Splash);
                m_UIKit.m_Splash = null;
            }
        });
    }
    
    /**
     * Only records the request in the static fields; it always returns true.
     */
    public static boolean saveScreenImage(String path, boolean bPNG, int nWidth, int nHeight)
    {
    	saveImagePath   = path;
    	saveImageState  = bPNG?2:1;
		saveImageWidth  = nWidth;
		saveImageHeight = nHeight;
		
		return true;
    }

    /**
     * With isApk the path names an asset inside the APK, so the descriptor is passed with its
     * start offset and length; afd is closed when the try block ends. Each of the three exceptions
     * prints its trace and makes the result false.
     */
    public static boolean setMediaPlayerDataSource(MediaPlayer mediaplayer, String path, boolean isApk)
    {
        boolean bResult = true;
        if(isApk)
        {
            try (AssetFileDescriptor afd = i2dActivity.getAssets().openFd(path))
            {
                long offset = afd.getStartOffset();
                long length = afd.getLength();
                mediaplayer.setDataSource(afd.getFileDescriptor(),offset,length);  
            } 
            catch (IllegalArgumentException e) 
            {
                e.printStackTrace();
                bResult = false;
            } 
            catch (IllegalStateException e) 
            {
                e.printStackTrace();
                bResult = false;
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                bResult = false;
            }
        }
        else
        {
            try 
            {
                mediaplayer.setDataSource(path);
            } 
            catch (IllegalArgumentException e) 
            {
                e.printStackTrace();
                bResult = false;
            } 
            catch (IllegalStateException e) 
            {
                e.printStackTrace();
                bResult = false;
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                bResult = false;
            }

        }

        return bResult;
    }

    /**
     * Returns the SoundPool sound ID at priority 1, or 0 if the asset cannot be opened.
     */
    public static int loadSound(SoundPool pool, String file, boolean isApk) {
        try {
            int sid = 0;
            if (isApk) {
                try (AssetFileDescriptor afd = i2dActivity.getAssets().openFd(file)) {
                    sid = pool.load(afd, 1);
                }
            } else
                sid = pool.load(file, 1);
            return sid;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Moves every queued event into the copy while holding the lock, then calls onNativeTouch
     * outside it, so addTouchEvent on the UI thread is not held up by native work. The copy is
     * cleared first, so nothing is left over from a previous pass. If remove throws
     * NoSuchElementException, every pending event is dropped.
     */
    public static void handleMotionEvents()
    {
        try
        {
            queueEventCopy.clear();
            synchronized (I2dEventLock)
            {
                if (queueEvent.size() > 0)
                {
                    TouchEvent event = queueEvent.peek();
                    while (event != null)
                    {
                        queueEvent.remove();
                        queueEventCopy.offer(event);
                        event = queueEvent.peek();
                    }
                }
            }

            if (queueEventCopy.size() > 0) {
                TouchEvent event = queueEventCopy.peek();
                while (event != null) {
                    queueEventCopy.remove();
                    onNativeTouch(event.action, event.id, event.x, event.y,event.pressure);
                    event = queueEventCopy.peek();
                }
            }
        }
        catch (NoSuchElementException e)
        {
            synchronized (I2dEventLock)
            {
                queueEvent.clear();
            }
        }
    }

    /**
     * Called with touch data; each event waits under I2dEventLock until the next startLoop drains
     * it.
     */
    public void addTouchEvent(int _action, int _id, float _x, float _y, float _pressure)
    {
        synchronized (I2dEventLock)
        {
            queueEvent.offer(new TouchEvent(_action, _id, _x, _y, _pressure));
        }
    }

    /**
     * Assigned in onCreate; checkUpdating and checkCopiedFiles dereference it.
     */
    private static AnI2dMovingAsset movingAsset;

    //wsdk start
    private ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			Log.i("nomadli", "bind ok!");
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.i("nomadli", "unbind ok!");
		}
	};
    //wsdk end
}
