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

	/** Empty or missing text counts as 0. */
	public static int toInt(String s) {
		return s == null || s.trim().length() == 0 ? 0 : parseInt(s);
	}

	/** The number of a weather code such as "07"; -1 when the code is missing or no number. */
	public static int toCode(String code) {
		try {
			return parseInt(code);
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
