package com.brilezo.lock.progress;

import com.brilezo.lock.download2.ProgressListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The listeners of download progress. Each is held weakly and registered once however often it
 * registers.
 */
public final class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    final Set<ProgressListener> listeners = Collections.newSetFromMap(new WeakHashMap<ProgressListener, Boolean>());

    public static ProgressManager getInstance() {
        return instance;
    }

    public synchronized void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    /** Tells every listener: current of total done (a sync that failed reports -1). */
    public void notifyProgress(int current, int total) {
        ProgressListener[] copy;
        synchronized (this) {
            copy = listeners.toArray(new ProgressListener[0]);
        }
        for (ProgressListener listener : copy) {
            listener.onProgress(current, total);
        }
    }
}
