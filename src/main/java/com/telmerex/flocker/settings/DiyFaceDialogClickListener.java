/*
 * Dialog choice handler. For choice 0 or 1 it starts DiyMaskActivity with the activity's bundle
 * plus the choice as "mode". For any choice it then dismisses the dialog and finishes the
 * activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.telmerex.flocker.FLockerApp;

final class DiyFaceDialogClickListener implements
		DialogInterface.OnClickListener {
	final DiyFaceDialogActivity activity;

	DiyFaceDialogClickListener(DiyFaceDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		default:
			break;

		case 1:
		case 0:
			Intent intent = new Intent();
			intent.putExtras(activity.bundle);
			intent.putExtra("mode", which);
			intent.setClass(FLockerApp.appContext,
					DiyMaskActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			break;
		}
		dialog.dismiss();
		activity.finish();
	}
}
