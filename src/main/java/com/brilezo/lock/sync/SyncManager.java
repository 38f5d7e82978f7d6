package com.brilezo.lock.sync;

import com.brilezo.lock.download2.ProgressListener;
import com.brilezo.lock.progress.ProgressManager;

/**
 * Scene synchronisation. Its listeners are the progress listeners.
 */
public final class SyncManager {
    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public void registerListener(ProgressListener listener) {
        ProgressManager.getInstance().addListener(listener);
    }
}
