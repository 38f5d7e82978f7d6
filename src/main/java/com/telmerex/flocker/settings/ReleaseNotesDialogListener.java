package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.prefs.DownloadRecord;

/**
 * The release notes of the recorded update: positive installs it once downloaded, else downloads
 * it; negative closes the screen.
 */
final class ReleaseNotesDialogListener implements DialogInterface.OnClickListener {
    final VersionDownloadActivity activity;

    ReleaseNotesDialogListener(VersionDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            download(activity);
        } else {
            activity.finish();
        }
    }

    /**
     * A downloaded or downloading update goes the way its status leads (install, or "in
     * progress"); any other starts the download service on the recorded release.
     */
    static void download(VersionDownloadActivity activity) {
        DownloadRecord dr = new DownloadRecord(activity);
        int status = dr.getStatus(activity.notifyId);
        dr.release();
        if (status == 4 || VersionDownService.downloadTasks != null
                && VersionDownService.downloadTasks.get("" + activity.notifyId) != null) {
            VersionDownloadActivity.followDownloadStatus(activity);
        } else {
            activity.startService(new Intent(activity, VersionDownService.class).putExtra("id", activity.notifyId));
            activity.finish();
        }
    }
}
