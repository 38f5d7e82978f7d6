/*
 * Turns a start request into one download. It skips ids that are already running or have no
 * recorded address, shows the notification, then runs download on a new thread. download streams
 * the body to the file and reports the percentage while the length is known. It always ends with
 * onDownEnd, deleting the file unless the byte count matched.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;

import com.brilezo.lock.prefs.DownloadRecord;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.download.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the download of the release recorded under the intent's "id" (100 by default), unless
 * one runs under that id: the notification first, then the file from the recorded address into
 * /DockLock_Full/Down/ under the address's last segment, on a thread of its own, telling the
 * service its progress and end.
 */
final class DownloadStartTask implements Runnable {
    final VersionDownService service;
    final Intent intent;

    DownloadStartTask(VersionDownService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        final int id = intent.getIntExtra("id", 100);
        // Tasks are keyed by the id as text.
        if (VersionDownService.downloadTasks.get("" + id) != null) {
            return;
        }
        DownloadRecord dr = new DownloadRecord(service);
        final String url = dr.getUrl(id);
        String versionName = dr.getVersionName(id);
        // The record is released before any network work starts.
        dr.release();
        if (url == null) {
            // Without an address, no notification or thread is started.
            return;
        }
        service.showDownloadNotification(id, versionName);
        new Thread("update-download") {
            @Override
            public void run() {
                download(service, id, url);
            }
        }.start();
    }

    static void download(DownloadCallback callback, int id, String url) {
        File file = new File(AppUtils.getExternalDir("/DockLock_Full/Down/"), url.substring(url.lastIndexOf("/") + 1));
        boolean ok = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                long length = conn.getContentLengthLong();
                long done = 0;
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (length > 0) {
                        // done*100 is computed as a long; 4096 of 8192 bytes gives 50.
                        callback.onDownProgress(id, (int) (done * 100 / length));
                    }
                }
                // An unknown length (-1) accepts any complete read; otherwise the byte count must
                // match exactly.
                ok = length < 0 || done == length;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!ok) {
            file.delete();
        }
        // Reached after failures too, so the service always hears that the download ended.
        callback.onDownEnd(id, ok);
    }
}
