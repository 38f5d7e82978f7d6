package com.telmerex.flocker.common;

import android.os.Environment;

import java.io.File;

/**
 * External storage, where the scenes live.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static boolean isExternalReady() {
        return AppUtils.isExternalStorageAvailable();
    }

    /** The file at this path under external storage. */
    public static File resolveFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }
}
