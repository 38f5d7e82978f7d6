package com.gl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;

import java.io.InputStream;

/**
 * Decodes images that the GL sprites name: asset paths, or paths under /DockLock_Full/ on
 * external storage.
 */
public final class BitmapDecoder {
	private BitmapDecoder() {
	}

	/** Null when the file is missing or not an image. */
	public static Bitmap decode(String path) {
		InputStream in = AppUtils.openAssetStream(AppConfig.appContext, path);
		if (in == null)
			return null;
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** The image file at this path, or null. */
	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
