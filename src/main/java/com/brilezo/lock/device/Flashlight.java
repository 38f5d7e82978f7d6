package com.brilezo.lock.device;

import android.annotation.SuppressLint;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.brilezo.lock.config.AppConfig;

import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Turns the device flashlight on and off.
 */
@SuppressLint("NewApi")
public final class Flashlight {

    /**
     * Camera held open while the lamp is on.
     */
    static Camera camera = null;

    /**
     * Set only by checkFeatures, when the system feature list names camera flash; stays false
     * until that check runs.
     */
    static boolean flashSupported = false;
    static boolean featuresChecked = false;
    /**
     * Stays true until checkFeatures finds no camera feature on the device.
     */
    public static boolean hasCamera = true;
    /**
     * Recomputed from the camera's flash mode at the end of every on or off task.
     */
    public static boolean lampOn = false;

    /**
     * Serializes camera access between the turn on and turn off tasks.
     */
    static Lock cameraLock = new ReentrantLock();

    /**
     * Returns the first preferred value found in supported, or null when supported is null or none
     * of them match.
     */
    private static String pickSupportedValue(Collection<String> supported,
                                             String... valuesInOrderOfPreference) {
        ErrorReporter.debug();

        String settable = null;
        if (supported != null) {
            for (String s : valuesInOrderOfPreference) {
                if (supported.contains(s)) {
                    settable = s;
                    break;
                }
            }
        }

        ErrorReporter.debug();

        return settable;
    }

    /**
     * Checks once whether flash is supported and whether a camera is available on this device.
     */
    public static void checkFeatures() {
        try {
            // Returns without marking the check as done, so a later call with a context still runs
            // it.
            if (AppConfig.appContext == null) {
                return;
            }

            if (!featuresChecked) {
                // Set before the scan, so the scan runs at most once even if it throws.
                featuresChecked = true;
                FeatureInfo[] featureInfos = AppConfig.appContext.getPackageManager()
                        .getSystemAvailableFeatures();
                for (FeatureInfo featureInfo : featureInfos) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
                        flashSupported = true;
                    }
                }
                if (!AppConfig.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    hasCamera = false;
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Sets camera flash mode.
     *
     * @param desiredCameraState true to switch the flash on, false to switch it off
     */
    static void setFlashMode(Camera.Parameters parameters, boolean desiredCameraState) {

        String settable;
        if (desiredCameraState) {
            // Torch is tried first, with on as the fallback.
            settable = pickSupportedValue(parameters.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_ON);
        } else {
            settable = pickSupportedValue(parameters.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_OFF);

        }
        // A null result leaves the current flash mode unchanged.
        if (settable != null) {
            parameters.setFlashMode(settable);
        }

    }

    /**
     * True only for torch or on mode; false for a null camera, null parameters or no flash mode.
     */
    static boolean isFlashOn(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                        || Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Turns the flash light on in the background.
     */
    public static void turnOnAsync() {
        // Each call starts its own thread. The lock keeps on and off from touching the camera at
        // once, but which runs first is up to the scheduler.
        new Thread(new TurnOnTask()).start();

    }

    /**
     * Turns the flash light off in the background.
     */
    public static void turnOffAsync() {
       
        new Thread(new TurnOffTask()).start();
    }

    /**
     * Turns the flash off.
     */
    public static void switchOff() {
        turnOffAsync();
    }

    /**
     * disable flash no matter on or off. 
     */
    public static void disableFlash() {
        turnOffAsync();
    }


}
