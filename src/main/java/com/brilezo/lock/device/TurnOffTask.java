/*
 * Switches the flash off while holding Flashlight.cameraLock. It sets the off flash mode, stops
 * the preview, releases the shared camera and clears it, then records the lamp state and
 * broadcasts a lamp change.
 */
package com.brilezo.lock.device;

import android.content.Intent;
import android.hardware.Camera;

import com.telmerex.flocker.FLockerApp;

final class TurnOffTask implements Runnable {

    public final void run() {
        Flashlight.cameraLock.lock();

        try {
            if (Flashlight.camera == null) {
                ErrorReporter.info();
            } else {
                Camera.Parameters parameters = Flashlight.camera.getParameters();
                if (parameters != null) {
                    Flashlight.setFlashMode(parameters, false);
                    Flashlight.camera.setParameters(parameters);
                    Flashlight.camera.stopPreview();
                    // The camera is released before the field is cleared, so a later TurnOnTask
                    // opens a new one.
                    Flashlight.camera.release();
                    Flashlight.camera = null;
                } else {
                    ErrorReporter.error();
                }

            }
        } catch (Exception e) {
            ErrorReporter.error();
        } finally {
            // isFlashOn returns false for a null camera, so after a full release lampOn becomes
            // false.
            Flashlight.lampOn = Flashlight.isFlashOn(Flashlight.camera);
            FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
            Flashlight.cameraLock.unlock();
        }
    }

}
