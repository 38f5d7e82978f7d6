package com.telmerex.flocker.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver that CoreService registers on create, for the filter the subclass makes, and
 * unregisters on destroy. Only this app's and the system's broadcasts reach it.
 */
abstract class LockReceiverBase extends BroadcastReceiver {
    final CoreService service;

    LockReceiverBase(CoreService service) {
        this.service = service;
    }

    public abstract IntentFilter createIntentFilter();

    final void register() {
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(this, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(this, createIntentFilter());
        }
    }

    final void unregister() {
        service.unregisterReceiver(this);
    }
}
