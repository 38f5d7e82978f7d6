/*
 * Forwards each change of the observed content to CoreService.onCityChanged on the handler given
 * at construction.
 */
package com.telmerex.flocker.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

final class CityChangeObserver extends ContentObserver {

    private final CoreService service;

    CityChangeObserver(CoreService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Nothing here catches exceptions, so a failure in onCityChanged reaches the handler's
        // thread.
        service.onCityChanged();
    }

}
