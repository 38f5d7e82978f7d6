package com.telmerex.flocker.settings.widget;

import android.content.DialogInterface;

final class ListPreferenceClickListener implements DialogInterface.OnClickListener {
	final MyListPreference preference;

    ListPreferenceClickListener(MyListPreference preference) {
        this.preference = preference;
	}

	/**
	 * Stores the tapped row, then forwards DialogInterface.BUTTON_POSITIVE (-1), so tapping a row
	 * also confirms.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		preference.clickedEntryIndex = which;
		preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
    }
}
