package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.common.Config;

final class PersonalityDialogClickListener implements DialogInterface.OnClickListener {
    final PersonalitySettingActivity activity;

    PersonalityDialogClickListener(PersonalitySettingActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.dialogShowing = false;
        // Choice 0 opens the download dialog instead of being applied, unless Config.isModel13 is
        // set.
        if (Config.isModel13 || 0 != arg1) {
            // The old choice is kept before it is overwritten.
            activity.previousIndex = activity.selectedIndex;
            activity.selectedIndex = arg1;
            activity.applySelection();
        } else {
            activity.showDownloadDialog();
        }
        arg0.dismiss();
    }
}
