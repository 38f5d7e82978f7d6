/*
 * Handles every button of a VersionDownloadActivity's update dialog. The positive button stores
 * the update's version data in a DownloadRecord under the activity's notification id, then starts
 * the download through ReleaseNotesDialogListener. Any other button closes the screen.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.prefs.DownloadRecord;
import com.qihoo.appstore.updatelib.AppInfo;

/**
 * The update dialog: positive records the new release and downloads it; the other buttons close
 * the screen.
 */
final class UpdateDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    UpdateDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // updateInfo must already be set when this button is pressed, since its fields are
            // read directly.
            AppInfo info = activity.updateInfo;
            DownloadRecord dr = new DownloadRecord(activity);
            dr.setRelease(activity.notifyId, info.versionCode, info.versioName, info.updateComment, info.downloadUrl);
            // The record is released before the download starts.
            dr.release();
            ReleaseNotesDialogListener.download(activity);
        } else {
            activity.finish();
        }
    }
}
