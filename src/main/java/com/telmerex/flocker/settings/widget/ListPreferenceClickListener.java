package com.telmerex.flocker.settings.widget;

import android.content.DialogInterface;

final class ListPreferenceClickListener implements DialogInterface.OnClickListener {
	final MyListPreference preference;

    ListPreferenceClickListener(MyListPreference paramListPreference) {
        preference = paramListPreference;
	}

	/**
	 * Stores the tapped row, then forwards -1 (DialogInterface.BUTTON_POSITIVE), so tapping a row
	 * also confirms.
	 */
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		preference.clickedEntryIndex = paramInt;
		preference.onClick(paramDialogInterface, -1);
		paramDialogInterface.dismiss();
    }
}
