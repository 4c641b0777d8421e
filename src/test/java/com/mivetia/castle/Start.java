/*
 * A single test that launches the activity through TestGame and then gives its surface a 1280x720
 * size. The launch must come first, because giveSize needs the surface that the launched activity
 * creates.
 */
package com.mivetia.castle;

import com.mivetia.lib.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as a device would: the launcher activity under Robolectric, then its surface
 * given a size. The native stand-in prints each call the game receives. Run it with the README's
 * start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        TestGame.launch();
        TestGame.giveSize(1280, 720);
    }
}
