/*
 * Stand-in for the app store's update library (com.qihoo.appstore.updatelib, not served by any
 * registry). checkUpdate asks the update route of the catalogue stand-in (JVM setting
 * "update.api.url", else "scene.api.url", as SceneApi) whether it holds a newer build of this
 * package than the installed version code, on a thread of its own, and hands the answer to the
 * listener on the main thread: success, and the AppInfo under "UpdateInfo".
 */
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UpdateManager {
    private UpdateManager() {
    }

    public interface CheckUpdateListener {
        void onResult(boolean isSuccess, Bundle result);
    }

    public static void checkUpdate(final Context context, final CheckUpdateListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("update-check") {
            @Override
            public void run() {
                final Bundle result = new Bundle();
                boolean success = false;
                try {
                    String base = System.getProperty("update.api.url",
                            System.getProperty("scene.api.url", "http://127.0.0.1:8090/api/"));
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    HttpURLConnection conn = (HttpURLConnection) new URL((base.endsWith("/") ? base : base + "/")
                            + "update?package=" + URLEncoder.encode(pi.packageName, "UTF-8")
                            + "&versionCode=" + pi.versionCode).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try {
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                                result.putParcelable("UpdateInfo", new Gson().fromJson(in, AppInfo.class));
                            }
                            success = true;
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean ok = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(ok, result);
                    }
                });
            }
        }.start();
    }
}
