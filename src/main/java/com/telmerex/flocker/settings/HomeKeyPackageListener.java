/*
 * Dialog listener bound to one package name. The positive button opens that app's detail screen
 * through AppUtils.openAppDetail, and the dialog is dismissed whichever button is pressed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.common.AppUtils;

final class HomeKeyPackageListener implements
        android.content.DialogInterface.OnClickListener {
    final HomeKeySettingActivity activity;
    final String packageName;

    HomeKeyPackageListener(HomeKeySettingActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_POSITIVE) {
            AppUtils.openAppDetail(activity, packageName);
        }
        dialog.dismiss();
    }
}
