package com.telmerex.flocker.settings.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for MyTimePreference.SavedState; newArray returns that element type.
 */
final class TimePreferenceSavedStateCreator implements Parcelable.Creator {
    public final Object[] newArray(int paramInt) {
		return new MyTimePreference.SavedState[paramInt];
	}

    public final Object createFromParcel(Parcel paramParcel) {
		return new MyTimePreference.SavedState(paramParcel);
	}
}
