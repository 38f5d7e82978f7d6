/*
 * Opens the lock screen activity on a fixed 720x1280 screen and checks how it joins the service
 * and the engine. It registers as the current instance, marks the lock screen on, holds the home
 * key, renders the default scene through a GL that records calls, and closes when its unlock
 * button is tapped. A second test shows that an alarm start carrying an old sequence number
 * finishes at once without building its view.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.lock.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import opengl.standin.RecordingGL10;

/**
 * 360x640 dp at xhdpi (2x) gives 720x1280 pixels, the same size the test passes to
 * onSurfaceChanged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockscreenActivityTest {

    private static LockscreenActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), LockscreenActivity.class);
        return Robolectric.buildActivity(LockscreenActivity.class, intent).setup().get();
    }

    /**
     * A down and an up at the same point, 80 ms apart, make a tap; idling the looper then runs
     * whatever the tap posted.
     */
    private static void tap(LockscreenActivity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.lockView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.lockView.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDefaultSceneAndATapOnItsUnlockButtonClosesIt() throws Exception {
        LockscreenActivity activity = open(new Intent());
        assertSame(activity, LockscreenActivity.getInstance());
        assertSame(activity, AppConfig.lockscreenActivity);
        assertTrue(CoreService.isLockscreenOn());
        // The lock screen holds the home key: the watch service hears event 4, then event 2.
        assertEquals(java.util.Arrays.asList(4, 2), HomeKeyHelperTest.watchEvents(RuntimeEnvironment.getApplication()));

        // The renderer's first frame uploads and draws the default scene's three images.
        RecordingGL10 gl = new RecordingGL10();
        // The surface must be created and sized before the first frame, because that frame uploads
        // the scene's textures.
        activity.renderer.onSurfaceCreated(gl.gl, null);
        activity.renderer.onSurfaceChanged(gl.gl, 720, 1280);
        activity.renderer.onDrawFrame(gl.gl);
        // The default scene has three images, so the first frame makes three uploads and three
        // draws.
        assertEquals(3, gl.calls("glTexImage2D").size());
        assertEquals(3, gl.calls("glDrawArrays").size());

        // Beside the button nothing happens; on it (design 140,640, 200x80) the lock screen closes.
        tap(activity, 100, 1084);
        // With the design scaled by 1.5 across and 1.6 down, the button covers x 210 to 510 and y
        // 1024 to 1152. So x 100 misses it and x 360 hits it.
        assertFalse(activity.isFinishing());
        tap(activity, 360, 1084);
        assertTrue(activity.isFinishing());
        assertFalse(CoreService.isLockscreenOn());
        assertNull(LockscreenActivity.getInstance());
        // Closing adds event 3 to the watch events, which releases the home key.
        assertEquals(java.util.Arrays.asList(4, 2, 3), HomeKeyHelperTest.watchEvents(RuntimeEnvironment.getApplication()));
        // selfFinished turns true asynchronously, so the loop polls for up to about one second.
        for (int i = 0; i < 50 && !CoreService.isSelfFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(CoreService.isSelfFinished());
        // The scene stays loaded for the next lock screen; closed here, its textures go.
        AppConfig.lockController.close();
        // Once the engine is closed, the next frame deletes the scene's three textures in a single
        // call.
        activity.renderer.onDrawFrame(gl.gl);
        assertEquals(3, ((int[]) gl.calls("glDeleteTextures").get(0).args[1]).length);
    }

    @Test
    public void aStaleAlarmStartShowsNothing() {
        // A delayed start whose seq is one below the service's current seq counts as stale, so the
        // activity finishes and lockView stays null.
        LockscreenActivity activity = open(new Intent().putExtra("delayed", true)
                .putExtra("seq", CoreService.getSeq() - 1));
        assertTrue(activity.isFinishing());
        assertNull(activity.lockView);
    }
}
