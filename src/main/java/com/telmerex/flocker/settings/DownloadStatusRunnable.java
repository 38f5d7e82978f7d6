package com.telmerex.flocker.settings;

import com.brilezo.lock.scene.ObserverManager;
import com.qihoo.appstore.updatelib.AppInfo;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

/**
 * The end of an update check on the update screen: the loading dialog closes; a manual check
 * shows the update dialog, or says that this is the newest version or that the check failed. An
 * automatic check has shown its dialog from the result already and stays silent otherwise.
 */
final class DownloadStatusRunnable implements Runnable {
    final VersionDownloadActivity activity;
    final boolean status;

    DownloadStatusRunnable(VersionDownloadActivity activity, boolean status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        ObserverManager.getInstance().unregister(activity);
        VersionDownloadActivity.dismissLoadingDialog(activity);
        AppInfo info = activity.updateInfo;
        if (status && info != null && info.isNewVersion) {
            if (!activity.isAutoUpdate) {
                VersionDownloadActivity.showUpdateDialog(activity, info);
            }
            return;
        }
        if (!activity.isAutoUpdate) {
            DialogUtils.showMessage(activity, status ? R.string.update_newest_version : R.string.update_check_failed);
        }
        activity.finish();
    }
}
