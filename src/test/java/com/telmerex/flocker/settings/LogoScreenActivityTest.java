/*
 * Tests the launcher splash screen. A logo file recorded in LogoRms with a validity time is shown
 * only while that time lies in the future, and in both cases the splash then starts MainActivity
 * and finishes. saveLogo writes a 40x60 PNG and records its path and expiry. open confirms that
 * the launcher intent resolves to the splash before building it. runSplash pumps the main looper
 * until the next activity has started and the splash is finishing. Native graphics mode makes the
 * PNG encoding and decoding real.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.brilezo.lock.prefs.LogoRms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void prepareGraphics() {
        com.telmerex.flocker.NativeGraphics.prepare();
    }

    /** Runs the splash until it opens the next screen, which it returns. */
    private Intent runSplash(LogoScreenActivity activity) throws InterruptedException {
        // The loop has a ten-second cap. If the splash never moves on, the loop stops at the
        // deadline and the caller's assertions then fail.
        long deadline = System.currentTimeMillis() + 10000;
        // next is kept once it is set, because getNextStartedActivity removes the intent it
        // returns. The loop runs while no intent has been seen or the splash has not finished,
        // idling the main looper and sleeping 50 ms on each pass.
        Intent next = null;
        // finishLogo starts the next screen, then finishes, on the timer's thread.
        while ((next == null && (next = shadowOf(app).getNextStartedActivity()) == null || !activity.isFinishing())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs any main-thread work posted just before the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private void saveLogo(long validUntil) throws Exception {
        File file = new File(app.getFilesDir(), "logo.png");
        FileOutputStream out = new FileOutputStream(file);
        // The bitmap is 40 wide, so a shown bitmap 40 wide identifies it as this file.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LogoRms rms = new LogoRms(app);
        rms.setLogoPath(file.getPath());
        rms.setLogoTime(validUntil);
        rms.release();
    }

    private LogoScreenActivity open() {
        // The launcher intent opens the splash.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // This assertion ties the test to the manifest, because the app's launcher entry must be
        // the splash.
        assertEquals(LogoScreenActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(LogoScreenActivity.class,
                new Intent(app, LogoScreenActivity.class)).setup().get();
    }

    @Test
    public void showsAValidLogoThenOpensTheLauncher() throws Exception {
        // An expiry one minute ahead keeps the logo valid for the whole run.
        saveLogo(System.currentTimeMillis() + 60000);
        LogoScreenActivity activity = open();

        Intent next = runSplash(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(40, ((BitmapDrawable) activity.logoView.getDrawable()).getBitmap().getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anExpiredLogoIsNotShown() throws Exception {
        // The logo expired a second ago, so the splash must skip it and still move on to
        // MainActivity.
        saveLogo(System.currentTimeMillis() - 1000);
        LogoScreenActivity activity = open();

        Intent next = runSplash(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(activity.logoView.getDrawable());
    }
}
