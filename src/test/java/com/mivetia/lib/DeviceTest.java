/*
 * Robolectric tests of the engine's device services on a 1280x720 mdpi screen: location search and
 * fix selection through AnI2dLocationManager, loading sound and music from the APK or from a path,
 * and the video player's fitting and ending. Most tests launch CastleActivity through TestGame
 * first. Shadow providers, permissions and media info are set in each test before the calls they
 * affect.
 */
package com.mivetia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.mivetia.castle.CastleActivity;
import com.mivetia.castle.VedioPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-mdpi")
public class DeviceTest
{
    @Test
    public void aGpsFixReachesTheGameUntilTheSearchStops() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager device = shadowOf(locations);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Before any fix the manager reports latitude 22.54335, and the delta of 0 demands exactly
        // that value.
        assertEquals("no fix yet", 22.54335, AnI2dLocationManager.getLatitude(), 0);

        AnI2dLocationManager.startRefreshLocation();
        TestGame.idle();
        assertTrue(AnI2dLocationManager.isRefreshingLocation());
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // As the checks here show, updateRefreshingState gives 1 while searching without a fix and
        // 3 once a fix has arrived.
        assertEquals(1, AnI2dLocationManager.updateRefreshingState());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.75);
        fix.setTime(System.currentTimeMillis());
        device.simulateLocation(fix);
        TestGame.idle();
        // The fix reaches the game as nativeSetLocation, with six decimals per coordinate.
        TestGame.await("nativeSetLocation(22.500000, 113.750000)");
        assertEquals(3, AnI2dLocationManager.updateRefreshingState());

        AnI2dLocationManager.stopRefreshLocation();
        TestGame.idle();
        assertFalse(AnI2dLocationManager.isRefreshingLocation());
        // Stopping removes the listeners from every provider.
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theSearchFallsBackToTheNetworkAndEndsAfterEightSeconds() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // With both providers off, isNetworkOrGpsOpen is false; enabling the network alone makes
        // it true, and the search then registers on the network provider.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(AnI2dLocationManager.isNetworkOrGpsOpen());
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(AnI2dLocationManager.isNetworkOrGpsOpen());

        AnI2dLocationManager.startRefreshLocation();
        TestGame.idle();
        assertEquals(1, device.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // waitSearch ends the search only once eight seconds have passed since sStartTimer;
        // instead of waiting, the test moves that private timer back 8000 ms by reflection.
        AnI2dLocationManager.getInstance().waitSearch();
        assertTrue("still searching before eight seconds", AnI2dLocationManager.isRefreshingLocation());
        Field started = AnI2dLocationManager.class.getDeclaredField("sStartTimer");
        started.setAccessible(true);
        started.setLong(null, System.currentTimeMillis() - 8000);
        AnI2dLocationManager.getInstance().waitSearch();
        assertFalse(AnI2dLocationManager.isRefreshingLocation());
        assertTrue(device.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void betterLocationRules()
    {
        long now = System.currentTimeMillis();
        // current is a GPS fix taken now with 50 m accuracy, and every case below is compared with
        // it.
        Location current = fix(LocationManager.GPS_PROVIDER, now, 50);
        assertTrue("anything beats no fix", AnI2dLocationManager.isBetterLocation(fix("x", 0, 1000), null));
        assertFalse("no fix beats nothing", AnI2dLocationManager.isBetterLocation(null, current));
        // A fix 121 s newer wins despite 900 m accuracy, and one 121 s older loses despite 1 m
        // accuracy, so at that gap time alone decides.
        assertTrue("much newer", AnI2dLocationManager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, now + 121000, 900), current));
        assertFalse("much older", AnI2dLocationManager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, now - 121000, 1), current));
        // A more accurate fix wins even when it is older.
        assertTrue("more accurate", AnI2dLocationManager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, now - 1000, 10), current));
        assertTrue("newer and as accurate", AnI2dLocationManager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, now + 1000, 50), current));
        // Accuracy 250 is 200 worse than 50 and still wins when newer from the same provider, but
        // not from another provider; 251, which is 201 worse, loses even from the same provider.
        assertTrue("newer, a little less accurate, same provider", AnI2dLocationManager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, now + 1000, 250), current));
        assertFalse("newer, a little less accurate, other provider", AnI2dLocationManager.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, now + 1000, 250), current));
        assertFalse("newer, much less accurate", AnI2dLocationManager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, now + 1000, 251), current));
        assertFalse("older and less accurate", AnI2dLocationManager.isBetterLocation(fix(LocationManager.GPS_PROVIDER, now - 1000, 60), current));
    }

    @Test
    public void soundAndMusicLoadFromTheApkOrAPath() throws Exception
    {
        TestGame.launch();
        final DataSource missing = DataSource.toDataSource("/sdcard/castle/missing.ogg");
        // Every source except the missing path gets media info, so only that source fails to load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missing) ? null : new ShadowMediaPlayer.MediaInfo());

        // Bare names are passed with true and full paths with false; both missing cases return
        // false instead of throwing.
        assertTrue(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "clip.mp4", true));
        assertTrue(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "/sdcard/castle/bgm.ogg", false));
        assertFalse(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "missing.ogg", true));
        assertFalse(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "/sdcard/castle/missing.ogg", false));

        SoundPool pool = new SoundPool.Builder().build();
        // A successful load returns a positive sound id, and a failed one returns 0.
        assertTrue(AnI2dActivity.loadSound(pool, "/sdcard/castle/hit.ogg", false) > 0);
        assertEquals(0, AnI2dActivity.loadSound(pool, "missing.ogg", true));
    }

    @Test
    public void videoPlaysFittedToTheScreenAndEndsAtItsEndOrOnJumpOut() throws Exception
    {
        CastleActivity activity = TestGame.launch().get();
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every video lasts 2000 ms and reports 640x480, which makes the fit and the completion
        // below predictable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            setVideoSize(shadow, 640, 480);
            players.add(shadow);
        });
        final List<String> heard = new ArrayList<String>();
        // The callback starts playback as soon as the player exists and records each call it
        // receives.
        RelativeLayout layout = VedioPlayer.createLayout(activity, new VedioPlayer.VedioPlayerCallBack() {
            public void onPlayerCreateComplete(VedioPlayer player)
            {
                heard.add("created");
                player.playFileInAssets("clip.mp4");
            }

            public void onPlayerPlayComplete(VedioPlayer player)
            {
                heard.add("complete");
            }
        });
        VedioPlayer video = (VedioPlayer) layout.getChildAt(0);

        video.surfaceCreated(video.getHolder());
        TestGame.idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        RelativeLayout.LayoutParams fitted = (RelativeLayout.LayoutParams) video.getLayoutParams();
        // Fitting 640x480 into 1280x720 keeps the 4:3 ratio: the height is 720, the width 720*4/3
        // = 960, and centring gives a left margin of (1280-960)/2 = 160 and no top margin.
        assertEquals(960, fitted.width);
        assertEquals(720, fitted.height);
        assertEquals(160, fitted.leftMargin);
        assertEquals(0, fitted.topMargin);
        // Running the main looper 2000 ms ahead plays the clip to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of("created", "complete"), heard);
        // Destroying the surface releases the player, which leaves it in the END state.
        video.surfaceDestroyed(video.getHolder());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // A new surface makes a new player, which is the second one recorded.
        video.surfaceCreated(video.getHolder());
        TestGame.idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        // Child 1 is the jump-out control; clicking it stops playback and fires the same
        // completion callback as the clip's end.
        layout.getChildAt(1).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(1).getState());
        assertEquals(List.of("created", "complete", "created", "complete"), heard);
    }

    private static Location fix(String provider, long time, float accuracy)
    {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    /** The host's media player reports the video's size as a device's decoder would. */
    private static void setVideoSize(ShadowMediaPlayer player, int width, int height)
    {
        try
        {
            // The size is written into the shadow's private fields by reflection; if a field is
            // missing, the test fails with an AssertionError.
            Field w = ShadowMediaPlayer.class.getDeclaredField("videoWidth");
            Field h = ShadowMediaPlayer.class.getDeclaredField("videoHeight");
            w.setAccessible(true);
            h.setAccessible(true);
            w.setInt(player, width);
            h.setInt(player, height);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }
}
