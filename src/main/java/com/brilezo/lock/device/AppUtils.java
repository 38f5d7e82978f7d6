package com.brilezo.lock.device;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * Device-side helpers of the lock engine.
 */
public final class AppUtils {
	private static final String FULL_DIR = "/DockLock_Full/";
	private static final Random random = new Random();

	private AppUtils() {
	}

	/**
	 * Opens a scene file: a path starting with /DockLock_Full/ is read from external storage, any
	 * other path from the assets. Null when it cannot be opened.
	 */
	public static DataInputStream openAssetStream(Context context, String path) {
		try {
			if (path.startsWith(FULL_DIR)) {
				return new DataInputStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(), path)));
			}
			return new DataInputStream(context.getAssets().open(path));
		} catch (Exception e) {
			return null;
		}
	}

	/** A random number from 0 to n - 1; 0 when n is not positive. */
	public static int randomBelow(int n) {
		return n > 0 ? random.nextInt(n) : 0;
	}

	/** The same as randomBelow. */
	public static int randomInt(int n) {
		return randomBelow(n);
	}

	/** The text of the string resource with that id. */
	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	public static String getStringRes(Context context, int resId) {
		return getString(context, resId);
	}

	/** The key that names this app's own store files: its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}
}
