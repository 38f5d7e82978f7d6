package com.brilezo.lock.device;

import android.util.Log;

/**
 * Writes the engine's error reports to the log.
 */
public final class ErrorReporter {
	private static final String TAG = "FLocker.Error";

	private ErrorReporter() {
	}

	public static void report(String message) {
		Log.e(TAG, message);
	}

	public static void report(Throwable t) {
		Log.e(TAG, String.valueOf(t), t);
	}

	public static void reportThrowable(Throwable t) {
		report(t);
	}

	/** Reports that an error happened at the caller. */
	public static void report() {
		Log.e(TAG, "error at " + new Throwable().getStackTrace()[1]);
	}

	public static void reportError() {
		Log.e(TAG, "error at " + new Throwable().getStackTrace()[1]);
	}

	public static void logMessage(String message) {
		report(message);
	}

	public static void logError(Throwable t) {
		report(t);
	}
}
