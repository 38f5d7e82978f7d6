/*
 * Background service that tracks app version downloads and shows their status in notifications.
 * onStartCommand posts a DownloadStartTask, which is given the service and the start intent. The
 * DownloadCallback methods then report each stage: showDownloadNotification creates a DownloadInfo
 * and stores it in downloadTasks, progress and cancel update that entry, and each stage writes a
 * status to DownloadRecord. UI work goes through the DownloadHandler as messages whose arg1 is the
 * notification id.
 */
package com.telmerex.flocker.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.brilezo.lock.prefs.DownloadRecord;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.download.DownloadCallback;

import java.util.HashMap;
import java.util.Map;

public class VersionDownService extends Service implements DownloadCallback {

    /**
     * Receives the message codes posted below: 1001 for throttled progress, 1002 for success, 1003
     * for cancel and 1004 for failure.
     */
    private Handler handler = new DownloadHandler(VersionDownService.this);
    NotificationManager notificationManager;
    /**
     * Keyed by the notification id as a string, e.g. id 7 is stored under "7"; the map is
     * recreated in each onCreate.
     */
    public static Map<String, DownloadInfo> downloadTasks;

    @Override
    public final void onDownCancel(int id) {
        Log.d("VersionDownService", "onDownCancel");
        try {
            // The cancel message goes out only for a known task, but status 0 is written to
            // DownloadRecord in every case.
            DownloadInfo info = downloadTasks.get("" + id);
            if (info != null) {
                Message message = new Message();
                message.what = 1003;
                message.arg1 = id;
                handler.sendMessage(message);

                info.cancelled = true;
            }
            DownloadRecord downloadRecord = new DownloadRecord(VersionDownService.this);
            downloadRecord.setStatus(id, 0);
            downloadRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownProgress(int id, int percentage) {
        DownloadInfo info = downloadTasks.get("" + id);
        if (info != null) {
            // Progress is always stored, but a UI update is posted only when more than 1000 ms
            // have passed since the last one: posts at 0 ms and 1200 ms, skips at 600 ms.
            info.progress = percentage;
            // After a cancel, progress is still recorded but no further updates are posted.
            if (!info.cancelled) {
                if (System.currentTimeMillis() - info.lastUpdateTime > 1000) {
                    Message message = new Message();
                    message.what = 1001;
                    message.arg1 = id;
                    handler.sendMessage(message);

                    info.lastUpdateTime = System.currentTimeMillis();
                }
            }
        }
    }

    @Override
    public final void showDownloadNotification(int notificationId, String versionName) {
        try {
            Intent intent = new Intent(VersionDownService.this, VersionDownloadActivity.class);
            intent.putExtra("action", 4);
            String tickerText = getString(R.string.notify_ticker_new);

            try {
                DownloadInfo info = new DownloadInfo(VersionDownService.this);
                long when = System.currentTimeMillis();

                info.notification = new Notification(R.drawable.icon, tickerText, when);

                info.notificationId = notificationId;
                info.notification.flags = Notification.FLAG_ONGOING_EVENT;
                RemoteViews contentView = new RemoteViews(getPackageName(),
                        R.layout.download_notification);
                contentView.setTextViewText(R.id.content_view_text1, getString(R.string.current_version)
                        + versionName);
                info.notification.contentView = contentView;

                // Every download uses request code 1 with FLAG_UPDATE_CURRENT, so all of them
                // share one PendingIntent whose extras the latest call replaces.
                PendingIntent contentIntent = PendingIntent.getActivity(VersionDownService.this, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                info.notification.contentIntent = contentIntent;
                notificationManager.notify(notificationId, info.notification);
                downloadTasks.put("" + info.notificationId, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadRecord downloadRecord = new DownloadRecord(VersionDownService.this);
            downloadRecord.setStatus(notificationId, 2);
            downloadRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownEnd(int notificationId, boolean result) {
        Log.d("VersionDownService", "onDownEnd NotificationId " + notificationId + ",success " + result);
        try {
            DownloadRecord downloadRecord = new DownloadRecord(VersionDownService.this);
            // Records status 4 for success and 3 for failure, then posts 1002 or 1004 for the same
            // id.
            downloadRecord.setStatus(notificationId, result ? 4 : 3);
            downloadRecord.release();
            Message message = new Message();

            message.what = result ? 1002 : 1004;
            message.arg1 = notificationId;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadTasks = new HashMap<String, DownloadInfo>();
        notificationManager = (NotificationManager) VersionDownService.this
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent carries nothing to download, so the service stops itself; otherwise
            // the start is deferred by 100 ms through the handler.
            if (intent != null) {
                DownloadStartTask task = new DownloadStartTask(VersionDownService.this, intent);
                handler.postDelayed(task, 100);
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
