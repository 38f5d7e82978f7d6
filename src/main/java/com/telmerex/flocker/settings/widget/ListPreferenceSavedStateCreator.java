/*
 * Parcelable.Creator that rebuilds MyListPreference.SavedState from a Parcel and allocates arrays
 * of it.
 */
package com.telmerex.flocker.settings.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class ListPreferenceSavedStateCreator implements Parcelable.Creator {
    public final Object[] newArray(int size) {
		return new MyListPreference.SavedState[size];
	}

    public final Object createFromParcel(Parcel source) {
		return new MyListPreference.SavedState(source);
	}
}
