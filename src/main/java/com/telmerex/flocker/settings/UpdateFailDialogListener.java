package com.telmerex.flocker.settings;

import android.content.DialogInterface;

/**
 * The "update failed" dialog: positive downloads the recorded update again, negative closes the
 * screen.
 */
final class UpdateFailDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    UpdateFailDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ReleaseNotesDialogListener.download(activity);
        } else {
            activity.finish();
        }
    }
}
