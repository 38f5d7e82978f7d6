package com.telmerex.flocker.lockscreen;

import android.os.Binder;
import android.os.IBinder;

/**
 * A settings screen's listener on the city binder, which sends it a message when the city
 * changes.
 */
public abstract class PrefsServiceCallback extends Binder implements CityListener {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
