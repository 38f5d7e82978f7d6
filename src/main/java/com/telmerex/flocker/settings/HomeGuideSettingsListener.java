/*
 * On the positive button of the home guide dialog, opens HomeKeySettingActivity for a result with
 * request code 1, with extras marking it as coming from the guide and forcing an upgrade. The
 * dialog is dismissed first, whichever button was pressed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

final class HomeGuideSettingsListener implements DialogInterface.OnClickListener {
    final HomeGuideScreenActivity activity;

    HomeGuideSettingsListener(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == id) {
            Intent intent = new Intent(activity, HomeKeySettingActivity.class);
            intent.putExtra("fromguide", true);
            intent.putExtra("forceUpgrade", true);
            activity.startActivityForResult(intent, 1);
        }
    }
}
