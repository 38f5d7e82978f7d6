package com.telmerex.flocker.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telmerex.flocker.R;

/**
 * The download events of {@link VersionDownService} on the main thread: 1001 progress moves the
 * notification's bar; 1002 success, 1003 cancel and 1004 failure end the task. Success opens the
 * install step, which takes the notification away; failure and cancel take it away here, and
 * failure opens the "update failed" dialog. The service stops with its last task.
 */
final class DownloadHandler extends Handler {
    final VersionDownService service;

    DownloadHandler(VersionDownService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadInfo info = VersionDownService.downloadTasks.get("" + msg.arg1);
        if (info == null) {
            return;
        }
        if (msg.what == 1001) {
            info.notification.contentView.setProgressBar(R.id.content_view_progress, 100, info.progress, false);
            service.notificationManager.notify(info.notificationId, info.notification);
            return;
        }
        VersionDownService.downloadTasks.remove("" + msg.arg1);
        if (msg.what != 1002) {
            service.notificationManager.cancel(info.notificationId);
        }
        if (msg.what != 1003) {
            service.startActivity(new Intent(service, VersionDownloadActivity.class)
                    .putExtra("action", msg.what == 1002 ? 3 : 2).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (VersionDownService.downloadTasks.isEmpty()) {
            service.stopSelf();
        }
    }
}
