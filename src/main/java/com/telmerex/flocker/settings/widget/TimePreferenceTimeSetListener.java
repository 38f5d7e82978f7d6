package com.telmerex.flocker.settings.widget;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimePreferenceTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final MyTimePreference preference;

	TimePreferenceTimeSetListener(MyTimePreference paramMyTimePreference) {
        preference = paramMyTimePreference;
	}

    /**
     * paramInt1 is the hour (0–23) and paramInt2 the minute; both are stored before persistTime
     * runs.
     */
    public final void onTimeSet(TimePicker paramTimePicker, int paramInt1, int paramInt2) {
		preference.minute = paramInt2;
		preference.hour = paramInt1;
		MyTimePreference.persistTime(preference);
    }
}
