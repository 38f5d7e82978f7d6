/*
 * Handles the download confirmation dialog. On the positive button it checks, in order, that no
 * update is already running, the network is up, external storage is available and the close-net
 * setting is off. Only then does it broadcast the start action and toast that the download began.
 * Each failed check shows its own toast instead, and the dialog is dismissed for every button.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.prefs.QQMusicRms;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.function.DialogUtils;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final PersonalitySettingActivity activity;

    DownloadConfirmListener(PersonalitySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            QQMusicRms qqRms = new QQMusicRms(activity);
            if (qqRms.getUpdateVersion() == 1) {
                // 正在更新中提示
                DialogUtils.showToast(activity, R.string.download_in_progress);
            } else {
                if (ConnectivityUtils.isNetworkAvailable(activity)) {
                    try {
                        if (AppUtils.isExternalStorageAvailable()) {
                            if (AppUtils.supportsCloseNet() &&
                                    CachedPreferences.isCloseNetEnabled(activity)) {
                                DialogUtils.showToast(activity, R.string.download_close_net_on);
                            } else {
                                Intent i = new Intent("com.brilezo.lock.down.qq.start");
                                activity.sendBroadcast(i);
                                DialogUtils.showToast(activity, R.string.download_started);
                            }
                        } else {
                            DialogUtils.showToast(activity, R.string.download_no_storage);
                        }
                    } catch (Exception e) {
                        // On any exception the update version is reset to 0, so a later
                        // confirmation is not stopped by the in-progress check.
                        e.printStackTrace();
                        qqRms.setUpdateVersion(0);
                    }
                } else {
                    DialogUtils.showToast(activity, R.string.no_network_content);
                }
            }
            // release runs on every positive click, whichever branch was taken, before the dialog
            // is dismissed.
            qqRms.release();
        }
        dialog.dismiss();
    }
}
