/*
 * Reads the system screen brightness mode and level through Settings.System, and falls back to a
 * default when a setting is missing.
 */
package com.brilezo.lock.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads device brightness settings.
 *
 */
public final class BrightnessSettings {

	public static boolean isAutoBrightness(Context context) {
		// Stays false when the mode setting is missing, so a missing mode reads as manual
		// brightness.
		boolean automicBrightness = false;
		try {
			automicBrightness = Settings.System.getInt(context
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		return automicBrightness;

	}

	public static int getBrightness(Context context) {
		// This default is returned unchanged when the brightness setting is not found.
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(context
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {

		}

		return screenBrightness;
	}

}
