package com.telmerex.statistics;

/**
 * Wrappers around android.util.Log that drop every message while sLOG is false.
 */
public class Log {
	/**
	 * Off by default and public, so logging is enabled by assigning true at runtime. Callers in
	 * this package also test it before building messages, which avoids string work when logging is
	 * off.
	 */
	public static boolean sLOG = false;

	/**
	 * Send a {@link android.util.Log#DEBUG} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void d(final String tag, final String msg) {
		// Each method checks sLOG itself, so calling these without an outer check stays silent
		// when logging is off.
		if (sLOG) {
			android.util.Log.d(tag, msg);
		}
	}

	/**
	 * Send a {@link android.util.Log#DEBUG} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void d(final String tag, final String msg, final Throwable tr) {
		if (sLOG) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	/**
	 * Send an {@link android.util.Log#ERROR} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void e(final String tag, final String msg) {
		if (sLOG) {
			android.util.Log.e(tag, msg);
		}
	}

	/**
	 * Send a {@link android.util.Log#ERROR} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void e(final String tag, final String msg, final Throwable tr) {
		if (sLOG) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	/**
	 * Send an {@link android.util.Log#INFO} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void i(final String tag, final String msg) {
		if (sLOG) {
			android.util.Log.i(tag, msg);
		}
	}

	/**
	 * Send a {@link android.util.Log#INFO} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void i(final String tag, final String msg, final Throwable tr) {
		if (sLOG) {
			android.util.Log.i(tag, msg, tr);
		}
	}

	/**
	 * Send a {@link android.util.Log#VERBOSE} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void v(final String tag, final String msg) {
		if (sLOG) {
			android.util.Log.v(tag, msg);
		}
	}

	/**
	 * Send a {@link android.util.Log#VERBOSE} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void v(final String tag, final String msg, final Throwable tr) {
		if (sLOG) {
			android.util.Log.v(tag, msg, tr);
		}
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static void w(final String tag, final String msg) {
		if (sLOG) {
			android.util.Log.w(tag, msg);
		}
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(final String tag, final String msg, final Throwable tr) {
		if (sLOG) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message and log the exception.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually identifies the class or activity where the log call occurs.
	 * @param tr
	 *            An exception to log
	 */
	public static void w(final String tag, final Throwable tr) {
		if (sLOG) {
			android.util.Log.w(tag, tr);
		}
	}

	/**
	 * The tagless overload used by the catch blocks in this package. It logs under the tag
	 * "system.err".
	 */
	public static void w(final Throwable tr) {
		if (sLOG) {
			android.util.Log.w("system.err", tr);
		}
	}
}
