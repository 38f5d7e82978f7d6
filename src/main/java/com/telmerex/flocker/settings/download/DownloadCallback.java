package com.telmerex.flocker.settings.download;

/**
 * Events of an app update download, keyed by its notification id.
 */
public interface DownloadCallback {
    void showDownloadNotification(int notificationId, String versionName);

    void onDownProgress(int id, int percentage);

    void onDownEnd(int notificationId, boolean result);

    void onDownCancel(int id);
}
