package com.brilezo.lock.scene;

import android.os.Bundle;

import com.qihoo.appstore.updatelib.UpdateManager;
import com.telmerex.flocker.FLockerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens waiting on the app update check. Registering starts the update library's check
 * unless one is running; its answer goes, on the main thread, to each screen registered at that
 * moment: first the library's result to those that take it, then the status.
 */
public final class ObserverManager implements UpdateManager.CheckUpdateListener {
    private static final ObserverManager instance = new ObserverManager();

    private final List<DownloadStateCallback> callbacks = new ArrayList<DownloadStateCallback>();
    private boolean checking;

    public static ObserverManager getInstance() {
        return instance;
    }

    public synchronized void register(DownloadStateCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!checking) {
            checking = true;
            UpdateManager.checkUpdate(FLockerApp.appContext, this);
        }
    }

    public synchronized void unregister(DownloadStateCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onResult(boolean isSuccess, Bundle result) {
        List<DownloadStateCallback> waiting;
        synchronized (this) {
            checking = false;
            waiting = new ArrayList<DownloadStateCallback>(callbacks);
        }
        for (DownloadStateCallback callback : waiting) {
            if (callback instanceof UpdateManager.CheckUpdateListener) {
                ((UpdateManager.CheckUpdateListener) callback).onResult(isSuccess, result);
            }
            callback.onDownloadStatus(isSuccess);
        }
    }
}
