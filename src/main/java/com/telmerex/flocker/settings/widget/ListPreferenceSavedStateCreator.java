package com.telmerex.flocker.settings.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for MyListPreference.SavedState; newArray returns that element type.
 */
final class ListPreferenceSavedStateCreator implements Parcelable.Creator {
    public final Object[] newArray(int paramInt) {
		return new MyListPreference.SavedState[paramInt];
	}

    public final Object createFromParcel(Parcel paramParcel) {
		return new MyListPreference.SavedState(paramParcel);
	}
}
