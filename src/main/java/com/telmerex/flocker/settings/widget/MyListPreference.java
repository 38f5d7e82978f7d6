package com.telmerex.flocker.settings.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose dialog closes on the first tap: the tapped row is kept as the selected
 * item and confirmed at once (ListPreferenceClickListener).
 */
public class MyListPreference extends ListPreference {
    /** The selected row; -1 before anything is selected or stored. */
    int clickedEntryIndex = -1;

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (clickedEntryIndex < 0) {
            clickedEntryIndex = findIndexOfValue(getValue());
        }
        builder.setSingleChoiceItems(getEntries(), clickedEntryIndex, new ListPreferenceClickListener(this));
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && clickedEntryIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[clickedEntryIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    /** Selects a row without storing it, for a list whose value is kept elsewhere. */
    public void setSelectedItem(int index) {
        clickedEntryIndex = index;
    }

    /** The entry of the selected row, or of the stored value when no row was selected. */
    public CharSequence getSelectedText() {
        int index = clickedEntryIndex >= 0 ? clickedEntryIndex : findIndexOfValue(getValue());
        CharSequence[] entries = getEntries();
        return index >= 0 && entries != null && index < entries.length ? entries[index] : null;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.clickedEntryIndex = clickedEntryIndex;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        clickedEntryIndex = ((SavedState) state).clickedEntryIndex;
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new ListPreferenceSavedStateCreator();
        int clickedEntryIndex;

        SavedState(Parcel source) {
            super(source);
            clickedEntryIndex = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(clickedEntryIndex);
        }
    }
}
