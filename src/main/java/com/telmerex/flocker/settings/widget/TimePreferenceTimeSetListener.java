package com.telmerex.flocker.settings.widget;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePreferenceTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final MyTimePreference preference;

	TimePreferenceTimeSetListener(MyTimePreference preference) {
        this.preference = preference;
	}

    /**
     * hourOfDay is the hour (0–23) and minute the minute; both are stored before persistTime
     * runs.
     */
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		preference.minute = minute;
		preference.hour = hourOfDay;
		MyTimePreference.persistTime(preference);
    }
}
