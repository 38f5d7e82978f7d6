/*
 * Turns the flash on from its own background thread. When the feature check has run and found no
 * flash, it only posts a toast to the main thread. Otherwise, while holding Flashlight.cameraLock,
 * it opens the first back-facing camera (or camera 0), sets a torch or on flash mode and starts a
 * preview. It then stores the lamp state and broadcasts a lamp change. Nothing happens until
 * Flashlight.checkFeatures has set featuresChecked.
 */
package com.brilezo.lock.device;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;

final class TurnOnTask implements Runnable {

    public final void run() {
        // Before the feature check, featuresChecked is false, so control falls to the else branch,
        // which also does nothing then.
        if (!Flashlight.flashSupported && Flashlight.featuresChecked) {
            try {
                if (AppConfig.appContext != null)
                    // This task runs on a thread of its own, with no looper: the toast goes to the
                    // main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(AppConfig.appContext, AppUtils.getString(AppConfig.appContext, R.string.lamp_not_support), Toast.LENGTH_SHORT).show();
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a completed feature check, the task returns without touching the camera or
            // sending a broadcast.
            if (Flashlight.featuresChecked) {
                Flashlight.cameraLock.lock();
                try {
                    // Camera ids and CameraInfo need API 9. Older systems use the no-argument
                    // open, which picks the default camera.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        // check rear facing camera.
                        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
                        if (numberOfCameras != 0) {
                            int cameraId = 0;
                            // When no camera faces back, the loop leaves cameraId equal to
                            // numberOfCameras. For example, with one front camera cameraId ends at
                            // 1, and camera 0 is opened.
                            for (; cameraId < numberOfCameras; cameraId++) {
                                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                                android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
                                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                    break;
                                }
                            }
                            if (cameraId < numberOfCameras) {
                                ErrorReporter.debug();
                                Flashlight.camera = android.hardware.Camera.open(cameraId);
                            } else {
                                ErrorReporter.debug();
                                Flashlight.camera = android.hardware.Camera.open(0);
                            }
                        } else {
                            ErrorReporter.error();
                            Flashlight.camera = null;
                        }
                    } else {
                        ErrorReporter.debug();
                        Flashlight.camera = android.hardware.Camera.open();
                    }
                    if (Flashlight.camera == null) {
                        ErrorReporter.error();
                    } else {
                        Camera.Parameters parameters = Flashlight.camera.getParameters();
                        if (parameters == null) {
                            ErrorReporter.error();
                        } else {
                            // The preview is given an offscreen SurfaceTexture as its target,
                            // because startPreview below runs with no visible surface.
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                                Flashlight.camera.setPreviewTexture(new SurfaceTexture(0));
                                parameters.getSupportedPreviewSizes();
                                parameters.getSupportedPreviewFrameRates();
                                // A fixed-focus camera rejects auto focus in setParameters.
                                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                }
                            }
                            // Torch is preferred over on. If neither is listed, the flash mode is
                            // left as it was, and lampOn follows that existing mode.
                            Flashlight.setFlashMode(parameters, true);
                            Flashlight.camera.setParameters(parameters);
                            Flashlight.camera.startPreview();
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.error();
                } finally {
                    // This runs even when opening failed. A null camera makes isFlashOn false, and
                    // unlocking here keeps TurnOffTask from blocking after an exception.
                    Flashlight.lampOn = Flashlight.isFlashOn(Flashlight.camera);
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
                    Flashlight.cameraLock.unlock();
                }
            }
        }
    }

}
