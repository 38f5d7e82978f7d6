package com.gl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.AppUtils;
import com.gl.ninepatch.BitmapSprite;
import com.gl.node.ResourceRegistry;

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

	/**
	 * A sprite of the image at an asset path or a /DockLock_Full/ path, filed in the registry by
	 * that path so that it loads again after the GL context was lost; null when it cannot be read.
	 */
	public static BitmapSprite loadSprite(String path) {
		Bitmap bitmap = decode(path);
		if (bitmap == null)
			return null;
		BitmapSprite sprite = new BitmapSprite(path);
		sprite.setBitmap(bitmap);
		sprite.markLoaded();
		ResourceRegistry.put(path, sprite);
		return sprite;
	}
}
