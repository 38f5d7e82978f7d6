package com.brilezo.lock.object.face;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.data.DiyConfigDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a face made for a DIY element as that element's icon.
 */
public final class FaceStore {
	private FaceStore() {
	}

	/**
	 * Writes the face as a PNG "&lt;millis&gt;.pic" into the DIY scene's icon folder and makes it the
	 * icon of the DIY element that extras "resid" names, when its configuration row exists. Returns
	 * the file; throws IllegalStateException when it cannot be written.
	 */
	public static File saveFace(Bitmap face, Bundle extras) {
		final File file = new File(AppUtils.getExternalDir("/DockLock_Full/Scene1/Icons/"),
				System.currentTimeMillis() + ".pic");
		try {
			final FileOutputStream out = new FileOutputStream(file);
			try {
				face.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		final String resid = extras == null ? null : extras.getString("resid");
		final JsonDiyConfig config = resid == null ? null : DiyConfigDao.getConfig(FLockerApp.appContext, resid);
		if (config != null) {
			config.setIconName(file.getName());
			DiyConfigDao.updateConfig(FLockerApp.appContext, config);
		}
		return file;
	}
}
