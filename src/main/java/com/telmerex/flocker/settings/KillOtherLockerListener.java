/*
 * The dialog is dismissed first in every case. The positive button logs the event, sets this app's
 * enabled flag through CachedPreferences for both the activity and the application context, and
 * switches LockerController's locker off. It then starts CoreService with reason "click open" and
 * shows the opening toast. Any other button finishes the settings activity.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.util.LogUtils;
import com.brilezo.lock.prefs.LockerController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.function.DialogUtils;

final class KillOtherLockerListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    KillOtherLockerListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            LogUtils.logMessage(activity, "SettingsActivity kill other locker.");
            CachedPreferences.setFlockerEnabled(activity, true);
            // The LockerController instance is built before the static setLockerEnabled call and
            // is not kept.
            new LockerController(activity);
            CachedPreferences.setFlockerEnabled(FLockerApp.appContext, true);
            LockerController.setLockerEnabled(false);
            CoreService.startWithReason(activity, "click open");
            DialogUtils.showToast(activity, R.string.opening);
        } else {
            activity.finish();
        }
    }
}
