/*
 * Handles the update prompt. The positive button resets the stored config and lets the main screen
 * continue its startup, while any other button opens the download page and finishes the screen.
 * The dialog is dismissed afterwards; if an exception is thrown, the dismiss is skipped and the
 * exception is printed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.device.DeviceUtils;
import com.brilezo.lock.prefs.ConfigRms;

/**
 * 更新提示对话框的点击侦听：确认则继续启动，否则打开下载页面并退出.
 */
final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    UpdateDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                ConfigRms oRms = new ConfigRms(activity.getApplicationContext());
                oRms.reset();
                oRms.release();

                activity.continueStartup();
            } else {
                DeviceUtils.openUrl(activity.getApplicationContext(), "http://downloads.example/down.html");
                activity.finish();
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
