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
}
