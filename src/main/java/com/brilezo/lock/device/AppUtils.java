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
}
