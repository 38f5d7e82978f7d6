/*
 * Handles the confirm dialog for installing the one-key lock plugin. On the positive button, it
 * copies the plugin package bundled in the assets to a download folder on external storage and
 * starts its installation. A message is shown if storage is unavailable or the copy fails.
 * Whichever button is pressed, the dialog and the screen are closed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.device.DeviceUtils;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.function.DialogUtils;

import java.io.File;

/**
 * 用户选择“确认”后从安装包资源中复制一键锁屏插件并安装.
 */
final class OneKeyDownloadClickListener implements DialogInterface.OnClickListener {

    final OneKeyCheckActivity activity;

    OneKeyDownloadClickListener(OneKeyCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (AppUtils.isExternalStorageAvailable()) {
                File dockfileDirectory = AppUtils
                        .getExternalDir("/DockLock_Full/Down/");

                if (!dockfileDirectory.exists()) {
                    dockfileDirectory.mkdirs();
                }
                // A file left from an earlier copy is deleted first, so the copy does not start
                // over a stale file.
                File donelockApk = new File(dockfileDirectory, "onelock.apk");
                if (donelockApk.exists()) {
                    donelockApk.delete();
                }
                boolean copyok = DeviceUtils.copyAsset("apk/DockOneLock.apk",
                        donelockApk.getAbsolutePath(), activity.getApplicationContext());
                // Installation is attempted only when the copy reports success and the file is
                // present.
                if (!copyok) {
                    DialogUtils.showMessage(activity, R.string.no_cannot_download_copy);
                } else if (donelockApk.exists()) {
                    DeviceUtils.installApk(donelockApk, activity.getApplicationContext());
                }
            } else {
                DialogUtils.showMessage(activity, R.string.no_sd_card_copy);
            }
        }
        dialog.dismiss();
        activity.finish();
    }
}
