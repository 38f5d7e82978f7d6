/*
 * Saves the reminder mode picked in a single-choice dialog. The clicked index is stored only when
 * it differs from the current mode, followed by a confirmation toast, and the prefs object is
 * released before the dialog is dismissed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

final class ReminderOptionListener implements DialogInterface.OnClickListener {
    final DiySceneScreenActivity activity;

    ReminderOptionListener(DiySceneScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ReminderPrefs reminderPrefs = new ReminderPrefs(activity.getApplicationContext(),
                    1);
            // Here which is the index of the selected item, so it is compared directly with the
            // stored mode. Picking the current mode changes nothing and shows no toast.
            if (which != reminderPrefs.getMode()) {
                reminderPrefs.setMode(which);
                // Mode 1 also records the current time in milliseconds. Other modes leave the
                // stored timestamp as it was.
                if (which == 1) {
                    reminderPrefs.setTimestamp(System.currentTimeMillis());
                }
                DialogUtils.showToast(activity, R.string.diy_reminder_saved);
            }
            reminderPrefs.release();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
