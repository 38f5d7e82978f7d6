package com.brilezo.lock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The desk sprite's service: CoreService starts it while the sprite is enabled, the sprite
 * settings start and stop it.
 */
public class FastAppService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
