/*
 * Keeps the time in the hour and minute fields. onSetInitialValue parses the stored or default
 * "HH:mm" text into them, onClick opens a 24-hour picker seeded with them, and persistTime formats
 * them back, stores the text when the change listener agrees, and updates the summary. The fields
 * also survive recreation through SavedState.
 */
package com.telmerex.flocker.settings.widget;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A time of day, stored as "HH:mm" and shown as the summary; a click opens a time picker.
 */
public class MyTimePreference extends Preference {
    int hour;
    int minute;

    public MyTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
        // The XML default is read as a string, e.g. "07:30", and reaches onSetInitialValue as
        // defaultValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time = restorePersistedValue ? getPersistedString("00:00") : (String) defaultValue;
        // A null value or text without a colon falls back to midnight.
        if (time == null || time.indexOf(':') < 0) {
            time = "00:00";
        }
        // The text splits at its first colon: "07:30" gives hour 7 and minute 30.
        hour = Integer.parseInt(time.substring(0, time.indexOf(':')));
        minute = Integer.parseInt(time.substring(time.indexOf(':') + 1));
        // Writing the parsed value back persists a default at once and shows it as the summary.
        persistTime(this);
    }

    @Override
    protected void onClick() {
        new TimePickerDialog(getContext(), new TimePreferenceTimeSetListener(this), hour, minute, true).show();
    }

    /** Stores the picked time and shows it. */
    static void persistTime(MyTimePreference preference) {
        // Locale.US keeps ASCII digits, and %02d pads, so hour 7 and minute 5 become "07:05".
        String time = String.format(java.util.Locale.US, "%02d:%02d", preference.hour, preference.minute);
        if (preference.callChangeListener(time)) {
            preference.persistString(time);
        }
        // The summary is set even when the change listener rejects the value, so it reflects the
        // fields rather than the stored text.
        preference.setSummary(time);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.hour = hour;
        state.minute = minute;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        hour = ((SavedState) state).hour;
        minute = ((SavedState) state).minute;
        // The fields come from this subclass state, and only the wrapped parent state is passed
        // on.
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new TimePreferenceSavedStateCreator();
        int hour;
        int minute;

        /**
         * Reads in the same order writeToParcel writes: parent state, then hour, then minute.
         */
        SavedState(Parcel source) {
            super(source);
            hour = source.readInt();
            minute = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }
    }
}
