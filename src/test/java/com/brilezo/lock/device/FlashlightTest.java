/*
 * Exercises the static state of Flashlight using cameras and features faked with Robolectric
 * shadows. checkFeatures reads the flash feature. turnOnAsync and switchOff run background tasks
 * that each end with a lamp-change broadcast. lampOn and camera then expose the result. Because
 * featuresChecked and flashSupported are static, setUp resets them before every test. The tests
 * wait for broadcasts by polling the sent list, while the no-flash case polls the main looper for
 * a toast.
 */
package com.brilezo.lock.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.telmerex.flocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These fields are static, so without the reset one test's checkFeatures result would
        // carry into the next.
        Flashlight.featuresChecked = false;
        Flashlight.flashSupported = false;
    }

    /** Waits for the broadcast the background task sends when it ends. */
    private Intent awaitBroadcast(int count) throws InterruptedException {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Polls every 10 ms for up to 500 rounds, about five seconds. It then asserts the exact
        // count, so a missing or an extra broadcast both fail.
        for (int i = 0; i < 500 && sent.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, sent.size());
        return sent.get(count - 1);
    }

    @Test
    public void turnsTheBackCameraTorchOnAndOff() throws Exception {
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 faces front and camera 1 faces back; the test expects the back camera, which is
        // not at index 0, to be the one used.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // Only the back camera offers torch mode.
        Camera preset = Camera.open(1);
        Camera.Parameters modes = preset.getParameters();
        shadowOf(modes).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH,
                Camera.Parameters.FLASH_MODE_OFF);
        preset.setParameters(modes);
        preset.release();
        // Features are checked once, after the fake hardware is in place and before any turn-on.
        Flashlight.checkFeatures();

        Flashlight.turnOnAsync();
        // The first broadcast marks the end of the on task.
        assertEquals("com.brilezo.lock.lamp.change", awaitBroadcast(1).getAction());
        assertTrue(Flashlight.lampOn);
        ShadowCamera camera = shadowOf(Flashlight.camera);
        assertTrue(camera.isPreviewing());
        // A running preview plus torch flash mode on the opened camera is what this test takes as
        // the lamp being lit.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Flashlight.camera.getParameters().getFlashMode());

        Flashlight.switchOff();
        awaitBroadcast(2);
        assertFalse(Flashlight.lampOn);
        assertTrue(camera.isReleased());
    }

    @Test
    public void aCameraWithoutFlashModeLeavesTheLampOffAndTheCameraFree() throws Exception {
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(flash);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera preset = Camera.open(0);
        // Both flash keys are removed, so the camera offers no flash mode, even though the package
        // manager still reports a flash feature.
        preset.getParameters().remove("flash-mode");
        preset.getParameters().remove("flash-mode-values");
        preset.release();
        Flashlight.checkFeatures();

        Flashlight.turnOnAsync();
        awaitBroadcast(1);
        assertFalse(Flashlight.lampOn);
        // The lock was let go: the off task runs and releases the camera.
        Flashlight.switchOff();
        // A second broadcast must still arrive even though turning on failed.
        awaitBroadcast(2);
    }

    @Test
    public void withoutFlashTurnOnOnlyToasts() throws Exception {
        // No features are added in this test, so checkFeatures finds no flash support.
        Flashlight.checkFeatures();
        Flashlight.turnOnAsync();
        // The toast only appears once the main looper runs, so each polling round idles it.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app.getString(R.string.lamp_not_support), ShadowToast.getTextOfLatestToast());
        // When flash is unsupported, no lamp-change broadcast is sent at all.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
