package com.telmerex.flocker.common;

import android.os.FileObserver;

/**
 * Watches a settings file; CoreService stops it on destroy.
 */
public abstract class SettingsFileObserver extends FileObserver {

    public SettingsFileObserver(String path) {
        super(path);
    }
}
