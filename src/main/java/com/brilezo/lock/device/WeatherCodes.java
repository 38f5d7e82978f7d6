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

	/** The number in s; 0 for "", null or text that is no number. */
	public static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A version as one comparable number: its digits, so "1.0.2" gives 102; 0 when it has none. */
	public static int parseVersion(String version) {
		return toInt(version == null ? null : version.replaceAll("[^0-9]", ""));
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
