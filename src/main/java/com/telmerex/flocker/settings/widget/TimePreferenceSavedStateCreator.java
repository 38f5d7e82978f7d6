/*
 * Parcelable.Creator that rebuilds MyTimePreference.SavedState from a Parcel and allocates arrays
 * of it.
 */
package com.telmerex.flocker.settings.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class TimePreferenceSavedStateCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
		return new MyTimePreference.SavedState[size];
	}

    public final Object createFromParcel(Parcel source) {
		return new MyTimePreference.SavedState(source);
	}
}
