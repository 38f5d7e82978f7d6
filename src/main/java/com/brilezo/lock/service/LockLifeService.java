package com.brilezo.lock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by CoreService; a sticky companion service that the system restarts after a kill.
 */
public class LockLifeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
