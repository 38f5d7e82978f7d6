/*
 * Short companion service that startServiceInternal starts ahead of CoreService on API 18 and
 * later. onCreate enters the foreground with a minimum-priority notification, then posts its
 * follow-up task on a Handler tied to the main thread.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telmerex.flocker.R;

/**
 * Posts a foreground notification with id 1, the same id CoreService uses, and runs
 * DelayedStopTask 1 s after creation.
 */
public class CoreServiceProxy extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        notification = builder.setPriority(Notification.PRIORITY_MIN).build();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        if (Build.VERSION.SDK_INT > 18) {
            notification.icon = R.drawable.p_small_icon;
        }
        startForeground(1, notification);
        new Handler().postDelayed(new DelayedStopTask(this), 1000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopForeground(true) removes the notification this service posted under id 1.
        stopForeground(true);
    }
}
