/*
 * Handles a choice in the personality dialog. It clears the activity's showing flag, then either
 * records the choice and applies it or, for item 0 when Config.isModel13 is false, shows the
 * download dialog instead.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.common.Config;

final class PersonalityDialogClickListener implements DialogInterface.OnClickListener {
    final PersonalitySettingActivity activity;

    PersonalityDialogClickListener(PersonalitySettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dialogShowing = false;
        if (Config.isModel13 || 0 != which) {
            activity.previousIndex = activity.selectedIndex;
            activity.selectedIndex = which;
            activity.applySelection();
        } else {
            activity.showDownloadDialog();
        }
        dialog.dismiss();
    }
}
