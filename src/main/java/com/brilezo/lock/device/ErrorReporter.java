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

	public static void logException(Throwable t) {
		report(t);
	}

	/** Logs that the caller was reached. */
	public static void logAction() {
		Log.i(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	public static void logExit() {
		Log.i(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	public static void logEvent() {
		Log.i(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	public static void logError(Throwable t) {
		report(t);
	}

	/** Logs that the caller passed here, at debug level. */
	public static void debug() {
		Log.d(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	/** Logs that the caller passed here, at info level. */
	public static void info() {
		Log.i(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	/** Reports that an error happened at the caller. */
	public static void error() {
		Log.e(TAG, "error at " + new Throwable().getStackTrace()[1]);
	}

	/** Notes the caller in the debug log. */
	public static void trace() {
		Log.d(TAG, "at " + new Throwable().getStackTrace()[1]);
	}

	public static void reportFailure() {
		Log.e(TAG, "failure at " + new Throwable().getStackTrace()[1]);
	}

	public static void reportInsertFailure() {
		Log.e(TAG, "insert failed at " + new Throwable().getStackTrace()[1]);
	}

	public static void reportInsertError() {
		Log.e(TAG, "insert failed at " + new Throwable().getStackTrace()[1]);
	}

	public static void reportCallError() {
		Log.e(TAG, "call failed at " + new Throwable().getStackTrace()[1]);
	}
}
