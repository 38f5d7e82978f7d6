/*
 * Tracks whether the screen is on: start registers for both screen on and screen off, onReceive
 * stores the result in CoreService.screenOn, and stop unregisters; stop needs a prior start, since
 * unregistering a receiver that is not registered throws.
 */
package com.telmerex.flocker.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Keeps CoreService.screenOn current from the screen on and off broadcasts, received on the
 * service handler.
 */
final class ScreenStateMonitor extends BroadcastReceiver {
    private final CoreService service;
    private final Handler handler;

    ScreenStateMonitor(CoreService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // With no permission and the service handler given, onReceive runs on that handler's
        // thread.
        service.registerReceiver(this, filter, null, handler);
    }

    void stop() {
        service.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CoreService.screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
    }
}
