package com.telmerex.flocker.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Process;
import android.view.WindowManager;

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

    /** True when the ringer is silent or on vibrate. */
    public static boolean getMuteState(Context context) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /** Puts the lock screen's window flags on again: full screen, shown over the keyguard. */
    public static void refreshWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
