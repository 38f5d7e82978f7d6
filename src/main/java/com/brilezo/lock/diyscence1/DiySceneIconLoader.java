/*
 * Downloads scene icons in the order their resIds are queued, with at most two in the active set,
 * through one shared NetUtil. Downloads start only while connected, and only on Wi-Fi when the
 * Wi-Fi-only setting is on. enqueueIcon adds an id and calls processNextIcon, which starts at most
 * one download per call. IconDownloadListener then calls finishIcon, which notifies the registered
 * IconLoadCallback, drops the id and tries the next one. When the network check blocks, iconBusy
 * is set, and resetState clears it and tries again.
 */
package com.brilezo.lock.diyscence1;

import android.text.TextUtils;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.NetUtil;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.DiyConfigDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class DiySceneIconLoader {
    private static NetUtil iconDownloader;
    /**
     * Set when the network check blocks a start; cleared only by resetState.
     */
    private static boolean iconBusy;
    private static ArrayList<String> pendingIds = new ArrayList<>();
    private static HashMap<String, IconDownloadTask> activeIcons = new HashMap<>(2);
    static HashMap<String, IconLoadCallback> iconCallbacks = new HashMap<>();
    /**
     * One listener is shared by all icon downloads; it finds the scene through each request's key.
     */
    private static CompletionListener iconListener = new IconDownloadListener();

    public static void resetState() {
        iconBusy = false;
        processNextIcon();
    }

    public static void removeCallback(String resId) {
        synchronized (iconCallbacks) {
            iconCallbacks.remove(resId);
        }
    }

    public static void putCallback(String resId, IconLoadCallback callback) {
        synchronized (iconCallbacks) {
            iconCallbacks.put(resId, callback);
        }
    }

    /**
     * iconName is null when the scene has no config or icon URL. The callback, if any, is still
     * called with that null name.
     */
    static void finishIcon(String iconName, String resId) {
        IconLoadCallback iconLoadCallback = iconCallbacks.get(resId);
        if (iconLoadCallback != null) {
            iconLoadCallback.onIconLoaded(iconName);
        }
        removeCallback(resId);
        removeActive(resId);
        processNextIcon();
    }

    static synchronized void processNextIcon() {
        if (ConnectivityUtils.isConnected(AppConfig.appContext) && (ConnectivityUtils.isWifiConnected(AppConfig.appContext) || !CachedPreferences.isConnByWifiEnabled(AppConfig.appContext))) {
            // When two icons are active, or none are pending, this returns without starting
            // anything.
            if (activeIcons.size() < 2 && pendingIds.size() > 0) {
                String resId = pendingIds.remove(0);
                IconDownloadTask task = new IconDownloadTask(resId);
                activeIcons.put(resId, task);
                JsonDiyConfig config = DiyConfigDao.getConfig(AppConfig.appContext, task.resId);
                // With no config or no icon URL, the id finishes at once, which moves on to the
                // next pending id.
                if (config != null && !TextUtils.isEmpty(config.getIconUrl())) {
                    if (iconDownloader == null) {
                        iconDownloader = new NetUtil();
                    }
                    // Sets iconstate to 3 before the download; IconDownloadListener sets it to 1
                    // on success.
                    config.setIconstate(3);
                    DiyConfigDao.updateConfig(AppConfig.appContext, config);
                    DownloadRequest downloadRequest = new DownloadRequest();
                    downloadRequest.url = config.getIconUrl();
                    String fileName = downloadRequest.url;
                    int lastIndexOf = fileName.lastIndexOf("/");
                    if (lastIndexOf >= 0) {
                        lastIndexOf++;
                        fileName = fileName.substring(lastIndexOf);
                    }
                    // Replaces the last three characters of the name, so "a.png" is saved as
                    // "a.tmp".
                    String tempName = fileName.substring(0, fileName.length() - 3) + "tmp";
                    File dir = AppUtils.getExternalDir("/DockLock_Full/Scene1/Icons/");
                    downloadRequest.filePath = new File(dir, tempName).getAbsolutePath();
                    downloadRequest.saveMode = 2;
                    // The key is the resId, so the listener can load the config and finishIcon can
                    // find the callback.
                    downloadRequest.key = task.resId;
                    downloadRequest.progressCallback = task;
                    downloadRequest.code = 1;
                    iconDownloader.setSequential(false);
                    iconDownloader.addTask(downloadRequest, true, false);
                    iconDownloader.setCompletionListener(iconListener);
                    iconDownloader.start();
                } else {
                    finishIcon(null, task.resId);
                }
            }
        } else {
            iconBusy = true;
        }
    }

    public static synchronized void enqueueIcon(String resId) {
        // Ids that are already pending or active are ignored, so an icon is not downloaded twice
        // at once.
        if (!pendingIds.contains(resId) && !activeIcons.containsKey(resId)) {
            pendingIds.add(resId);
            processNextIcon();
        }
    }

    static synchronized void removeActive(String resId) {
        if (activeIcons.size() > 0) {
            activeIcons.remove(resId);
        }
    }
}
