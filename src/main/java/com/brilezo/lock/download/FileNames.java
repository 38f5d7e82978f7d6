package com.brilezo.lock.download;

import java.io.File;

/**
 * File name helpers of the downloads.
 */
public final class FileNames {
    private FileNames() {
    }

    /** The file beside it of the same name with another extension: a.tmp with "zip" gives a.zip. */
    public static File changeExtension(File file, String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + extension);
    }
}
