/*
 * Gives the tests one way to start the game and to read what it reported. launch resets the static
 * state so that every test begins with a first-time setup, and later calls read the lines printed
 * with println(String) since that launch. The waiting helpers poll the shared list, because those
 * lines may come from the game's own threads while the test thread waits.
 */
package com.mivetia.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;

import com.mivetia.castle.CastleActivity;
import com.mivetia.op.WSdkPlatform;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches CastleActivity afresh under Robolectric and records the lines the native stand-in
 * prints through System.out.
 */
public final class TestGame
{
    /**
     * This list is written by whatever thread prints and read by the test thread. The synchronized
     * wrapper guards single calls, and iterations lock it explicitly.
     */
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());
    private static boolean capturing;

    private TestGame()
    {
    }

    /** Clears the app's singletons so that the launch runs its first-time setup again. */
    public static ActivityController<CastleActivity> launch() throws Exception
    {
        // System.out is wrapped once, so repeated launches do not nest another wrapper around it.
        // Only println(String) is recorded; print and the other println overloads pass through
        // unrecorded.
        if (!capturing)
        {
            System.setOut(new PrintStream(System.out, true, "UTF-8")
            {
                @Override
                public void println(String line)
                {
                    LINES.add(line);
                    super.println(line);
                }
            });
            capturing = true;
        }
        LINES.clear();
        AnI2dActivity.mInit = false;
        WSdkPlatform.s_instance = null;
        // The kit's instance field is private, so it is cleared by reflection. Without this, the
        // launch would reuse the previous activity's kit and views.
        Field kit = AnI2dUIKit.class.getDeclaredField("instance");
        kit.setAccessible(true);
        kit.set(null, null);
        ActivityController<CastleActivity> controller = Robolectric.buildActivity(CastleActivity.class).setup();
        // Runs the tasks the launch posted to the main looper, so their effects are in place when
        // the test starts.
        idle();
        return controller;
    }

    /** Gives the surface a size as a device would, and waits for the game thread to start the game. */
    public static I2dSurface giveSize(int width, int height) throws InterruptedException
    {
        I2dSurface surface = AnI2dActivity.mSurface;
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBX_8888, width, height);
        // await returns at the first nativeInit since launch, so a second giveSize in the same
        // test returns without waiting for another init.
        await("nativeInit()");
        return surface;
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many times the stand-in has printed line. */
    public static int count(String line)
    {
        synchronized (LINES)
        {
            return Collections.frequency(LINES, line);
        }
    }

    /** The lines the stand-in has printed that start with prefix. */
    public static List<String> linesStartingWith(String prefix)
    {
        List<String> found = new ArrayList<String>();
        synchronized (LINES)
        {
            for (String line : LINES)
                if (line.startsWith(prefix))
                    found.add(line);
        }
        return found;
    }

    /** Waits up to five seconds for the stand-in to print line, then returns where it stands. */
    public static int await(String line) throws InterruptedException
    {
        // 500 tries of 10 ms make the five seconds. The returned index is the line's first
        // occurrence, which tests compare to check order.
        for (int i = 0; i < 500; i++)
        {
            synchronized (LINES)
            {
                if (LINES.contains(line))
                    return LINES.indexOf(line);
            }
            Thread.sleep(10);
        }
        // fail always throws, so -1 is never returned.
        fail("the game never heard " + line + "; it heard " + LINES);
        return -1;
    }
}
