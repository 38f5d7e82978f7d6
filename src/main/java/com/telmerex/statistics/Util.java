package com.telmerex.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the statistics SDK: the record format (one JSON object with dt, ei, et, em and ct),
 * the request framing (a 4-byte big-endian length before the payload), the reply parsing, zip
 * files and the device state.
 */
public class Util {

	public static byte[] getHead(final String data) {
		return getHead(data.getBytes());
	}

	public static byte[] getHead(final byte[] data) {
		final int n = data.length;
		return new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
	}

	public static byte[] addBytes(final byte[] first, final byte[] second) {
		final byte[] all = new byte[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}

	/**
	 * The reply's JSON members as strings ("content", "date"); empty for a null, empty or
	 * unreadable reply.
	 */
	public static HashMap<String, String> getResult(final String value) {
		final HashMap<String, String> result = new HashMap<String, String>();
		try {
			final JSONObject json = new JSONObject(value);
			final Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				result.put(key, json.optString(key));
			}
		} catch (final Exception e) {
			result.clear();
		}
		return result;
	}

	public static long parseLong(final String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (final Exception e) {
			return 0;
		}
	}

	public static String getDataFormat(final int type, final int count, final String info) {
		return getDataFormat(type, count, info, "");
	}

	/**
	 * One record, dated with the server-corrected clock; a daily counter (type 6) is dated with
	 * the day.
	 */
	public static String getDataFormat(final int type, final int count, final String info, final String message) {
		final long date = type == 6 ? getDate() : System.currentTimeMillis() + TelmerexAgent.getInstance().mShortTime;
		return completeFormat(date, info, type, message, count);
	}

	public static String getStringByMaps(final HashMap[] maps) {
		final JSONArray array = new JSONArray();
		for (final HashMap map : maps) {
			array.put(new JSONObject(map));
		}
		return array.toString();
	}

	/**
	 * The timely endpoint's body: the user id and the records, given joined by commas.
	 */
	public static String getNetImmediateFormat(final String userId, final String data) {
		return "{\"userId\":" + JSONObject.quote(userId) + ",\"data\":[" + data + "]}";
	}

	public static String completeFormat(final long date, final String eventId, final int eventType, final String eventMessage, final long count) {
		try {
			return new JSONObject().put("dt", date).put("ei", eventId).put("et", eventType).put("em", eventMessage).put("ct", count).toString();
		} catch (final JSONException e) {
			return "";
		}
	}

	/**
	 * Today as yyyyMMdd, the date of the daily counters.
	 */
	public static long getDate() {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/**
	 * The connected active network, or null when offline.
	 */
	public static NetworkInfo getActiveNetwork(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isWifi(final Context context) {
		final NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static byte[] getBytes(final File file) {
		try {
			final InputStream in = new FileInputStream(file);
			try {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (final Exception e) {
			return null;
		}
	}

	public static byte[] getBytes(final String path) {
		return getBytes(new File(path));
	}

	/**
	 * Zips one file into zipPath under its own name with the given comment, and deletes the
	 * source when deleteSource is set. A failure leaves no zip.
	 */
	public static void writeByApacheZipOutputStream(final String sourcePath, final String zipPath, final boolean deleteSource, final String comment) {
		final File source = new File(sourcePath);
		try {
			final byte[] data = getBytes(source);
			final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
			try {
				zip.setComment(comment);
				zip.putNextEntry(new ZipEntry(source.getName()));
				zip.write(data);
				zip.closeEntry();
			} finally {
				zip.close();
			}
			if (deleteSource) {
				source.delete();
			}
		} catch (final Exception e) {
			e.printStackTrace();
			new File(zipPath).delete();
		}
	}
}
