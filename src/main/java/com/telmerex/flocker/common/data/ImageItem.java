package com.telmerex.flocker.common.data;

/**
 * A picture chosen by the user, named by its file name under the app's root folder.
 */
public final class ImageItem {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
