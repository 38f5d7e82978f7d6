package com.brilezo.lock.device;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Device-side helpers of the lock engine.
 */
public final class AppUtils {
	private static final String FULL_DIR = "/DockLock_Full/";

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
