/*
 * Robolectric tests of the two ways VideoGuideActivity can start, each building it through open().
 * While the system preference "prefs_first_run" is unset, the activity starts LockscreenActivity,
 * writes the flag false and plays nothing. Once the flag is false, it plays the bundled raw clip
 * after its surface exists. Taps on the window layout are ignored until the clip has played
 * through; after that, a tap starts SingleVerGuideActivity and finishes the activity.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity through create, start and resume, so any redirect it makes at
     * launch is already recorded before the test reads the started activities.
     */
    private VideoGuideActivity open() {
        return Robolectric.buildActivity(VideoGuideActivity.class,
                new Intent(app, VideoGuideActivity.class)).setup().get();
    }

    @Test
    public void firstRunOpensTheLockScreenInstead() {
        VideoGuideActivity activity = open();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LockscreenActivity.class.getName(), next.getComponent().getClassName());
        // The flag is read with a default of true, so seeing false proves the first run wrote it.
        assertFalse(CachedPreferences.getSystemPreferences(app).getBoolean("prefs_first_run", true));
        assertFalse(activity.videoView.isPlaying());
    }

    @Test
    public void playsTheBundledGuideThenATapMovesOn() {
        // commit() writes synchronously, so the flag is already false when the activity is built.
        CachedPreferences.getSystemPreferences(app).edit().putBoolean("prefs_first_run", false).commit();
        // Without media info registered for this exact resource URI, the shadow player cannot
        // prepare the source; 2000 is the clip length in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.video_guide)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoGuideActivity activity = open();
        // Robolectric never creates the surface on its own, so each registered callback is fired
        // by hand to let the video view open its player.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(activity.videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.videoView.isPlaying());

        // A tap on the video area does nothing until the video has played through.
        activity.findViewById(R.id.flocker_window_layout).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Three seconds is past the 2000 ms length, so the clip completes and the next tap is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.flocker_window_layout).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleVerGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
