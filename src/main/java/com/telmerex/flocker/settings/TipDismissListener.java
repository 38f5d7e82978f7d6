/*
 * Dismisses the tip dialog on any button. Only the negative button writes pref_show_tip as false,
 * committing it synchronously.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class TipDismissListener implements DialogInterface.OnClickListener {

    final ScenesGridActivity activity;
    final SharedPreferences preferences;

    TipDismissListener(ScenesGridActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                preferences.edit().putBoolean("pref_show_tip", false)
                        .commit();
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
