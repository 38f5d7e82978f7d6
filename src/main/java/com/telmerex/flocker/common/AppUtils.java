package com.telmerex.flocker.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.telmerex.flocker.FLockerApp;

import java.io.File;
import java.util.List;

public final class AppUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True once the application has started and its context can be used.
     */
    public static boolean isAvailable() {
        return FLockerApp.appContext != null;
    }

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

    /**
     * The icon saved for this URL under Config.popAppImageDir (named by the URL's last segment),
     * or null when none has been saved.
     */
    public static Bitmap loadIcon(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(Config.popAppImageDir + url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * Whether a package of this name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app is online over mobile data.
     */
    public static boolean isMobileNetwork() {
        ConnectivityManager cm = (ConnectivityManager) FLockerApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder at this path under external storage, created when missing.
     */
    public static File getExternalDir(String path) {
        final File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    /**
     * Whether this app is among the enabled notification listeners.
     */
    public static boolean checkNotificationFlag(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    /** This app's version name, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether this build offers the setting that turns the app's network use off. */
    public static boolean supportsCloseNet() {
        return true;
    }

    /** The built-in scene, which the app installs itself (SceneData/scene179.ini). */
    public static int getDefaultSceneId(Context context) {
        return 179;
    }
}
