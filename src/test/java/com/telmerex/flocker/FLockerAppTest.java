/*
 * Checks what FLockerApp.onCreate sets up in each kind of process, judged by the static fields,
 * receivers, files and preferences it leaves. The first test uses the application Robolectric
 * started in the main process. The second names this pid's process ":core" and calls onCreate
 * again so it takes the other path.
 */
package com.telmerex.flocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;

import com.brilezo.lock.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FLockerAppTest {

    @Test
    public void mainProcessStartSetsMetricsCacheAndReceivers() {
        // Robolectric created FLockerApp from the manifest, in the process named after the package.
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        // xhdpi has density 2, so 360×640 dp is 720×1280 pixels, and the short side is 720.
        assertEquals(720, AppConfig.screenShortSide);
        // The scales are 720 / 480 = 1.5 and 1280 / 800 = 1.6; the y value is checked with a float
        // tolerance.
        assertEquals(1.5f, AppConfig.scaleX, 0f);
        assertEquals(1.6f, AppConfig.scaleY, 1e-6f);
        assertNotNull(FLockerApp.lockManager);
        // The main process listens for battery changes but not for ringer changes.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)));

        app.getBitmapCache().put("k", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app.getResources());
        assertNotNull(app.getBitmapCache().getDrawable("k"));
        // Low memory empties the bitmap cache.
        app.onLowMemory();
        assertNull(app.getBitmapCache().getDrawable("k"));
    }

    @Test
    public void otherProcessTracksRingerModeAndCreatesPidFile() {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        // Naming this pid's process "<package>:core" makes the app see itself outside the main
        // process.
        final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":core", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // onCreate runs again with the process list and ringer mode set above, so it reads vibrate
        // as the starting mode.
        app.onCreate();

        assertEquals(AudioManager.RINGER_MODE_VIBRATE, FLockerApp.ringerMode);
        assertTrue(new File(app.getFilesDir(), "pid").exists());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("prefs_notification_listener_enabled", true));
        // The receiver that onCreate registered updates the static ringer mode once the looper
        // delivers the broadcast.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, FLockerApp.ringerMode);
    }
}
