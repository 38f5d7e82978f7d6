/*
 * Handles a pick from a list of home apps, where the clicked index selects the same position in
 * three parallel arrays. The choice is saved and broadcast, a confirmation is shown, and then the
 * dialog and the settings screen are closed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.prefs.HomeKeyRms;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

/**
 * 设置默认桌面启动应用后的确认对话框点击事件侦听器.
 */
final class HomeKeySelectListener implements DialogInterface.OnClickListener {

    final HomeKeySettingActivity activity;

    /**
     * Parallel arrays indexed by the dialog's which, so all three need the same length and order;
     * e.g. which 2 stores classNames[2] and packageNames[2] and shows labels[2].
     */
    final String[] classNames, packageNames, labels;

    HomeKeySelectListener(HomeKeySettingActivity activity, String[] classNames, String[] packageNames, String[] labels) {
        this.activity = activity;
        this.classNames = classNames;
        this.packageNames = packageNames;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HomeKeyRms hrms = new HomeKeyRms(this.activity.getApplicationContext());
        hrms.setPrimary(this.classNames[which]);
        hrms.setSecondary(this.packageNames[which]);
        hrms.release();

        Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_HOME_PACKAGE");
        intent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", this.packageNames[which]);
        intent.putExtra("com.telmerex.flocker.home.EXTRA_CLASS_NAME", this.classNames[which]);
        // Without this flag, a receiver in a package that was never started or was force-stopped
        // would not get the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.activity.sendBroadcast(intent);

        String message = String.format(this.activity.getString(R.string.home_key_summary_set_successful),
                this.labels[which]);
        DialogUtils.showMessage(this.activity, message);

        dialog.dismiss();
        this.activity.finish();
    }
}
