package com.telmerex.flocker.settings;

import android.app.Notification;

/**
 * One running update download of {@link VersionDownService}, under its notification id.
 */
final class DownloadInfo {
    boolean cancelled;
    int progress;
    long lastUpdateTime;
    Notification notification;
    int notificationId;

    DownloadInfo(VersionDownService service) {
    }
}
