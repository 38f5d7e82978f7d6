package com.telmerex.flocker.common;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;

import java.io.File;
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
     * The icon saved for this URL under Config.popAppImageDir (named by the URL's last segment),
     * or null when none has been saved.
     */
    public static Bitmap loadIcon(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(Config.popAppImageDir + url.substring(url.lastIndexOf('/') + 1));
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

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The file path behind a file: URI, or the media DATA column of a content: URI; null when
     * neither gives one.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
