package com.telmerex.flocker.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.telmerex.flocker.FLockerApp;

import java.util.List;

public final class AppUtils {

    /**
     * The name of the process this code runs in, as the activity manager lists it, or null.
     */
    public static String getProcessName() {
        final int pid = Process.myPid();
        final ActivityManager activityManager = (ActivityManager) FLockerApp.appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * Whether this app is among the enabled notification listeners.
     */
    public static boolean checkNotificationFlag(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }
}
