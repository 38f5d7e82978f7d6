package com.telmerex.flocker.lockscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The service's handler: 196615 opens the lock screen unless it is on; 196614, 327681 and 327682
 * run the lock check; 1 brings a location from LocationHelper.
 */
final class CoreHandler extends Handler {
    private CoreService service;

    CoreHandler(CoreService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case 196615:
                if (!CoreService.isLockscreenOn()) {
                    LockscreenActivity.launch(service);
                }
                break;
            case 196614:
            case 327681:
            case 327682:
                CoreService.runLockCheck(service);
                break;
            case 1:
                // From LocationHelper: a String is the located city's name, saved as the city
                // binder saves a chosen one; anything else is a failed location.
                if (msg.obj instanceof String) {
                    new CityProviderImpl(service).saveCityName((String) msg.obj);
                    service.onCityChanged();
                }
                break;
            default:
                break;
        }
    }

    void release() {
        removeCallbacksAndMessages(null);
        service = null;
    }
}
