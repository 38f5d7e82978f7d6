package com.brilezo.lock.device;

/**
 * Number parsing for the codes and names found in scene and weather data.
 */
public final class WeatherCodes {
	private WeatherCodes() {
	}

	/** Surrounding blanks are ignored; text that is no number throws NumberFormatException. */
	public static int parseInt(String s) {
		return Integer.parseInt(s.trim());
	}
}
