/*
 * Saves the mask view's composed bitmap with the activity's extras through FaceStore and finishes
 * the activity. If composing or saving throws, it prints the trace, shows a failure toast using
 * the application context, and still finishes.
 */
package com.telmerex.flocker.settings;

import com.brilezo.lock.object.face.FaceStore;
import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.settings.function.DialogUtils;

final class MaskSaveRunnable implements Runnable {
	final DiyMaskActivity activity;

	MaskSaveRunnable(DiyMaskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			FaceStore.saveFace(activity.maskView.composeBitmap(),
					activity.extras);
			activity.finish();
		} catch (Exception exception) {
			exception.printStackTrace();
			DialogUtils.showToast(FLockerApp.appContext, R.string.diy_face_save_failed);
			activity.finish();
		}
	}
}
