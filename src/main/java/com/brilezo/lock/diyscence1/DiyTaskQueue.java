/*
 * Static queue that runs at most two online material downloads at a time. enqueue adds an id
 * unless it is already pending or running, then calls startNext. startNext starts the oldest
 * pending download when fewer than two are running, but sets suspended and starts nothing when
 * there is no network, or when the Wi-Fi-only preference is on and Wi-Fi is not connected.
 * Listeners are registered per id and returned by getListener, and removeRunning drops an id from
 * the running set. All methods synchronize on the class.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.telmerex.flocker.common.CachedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在线素材下载队列，确保同时只有两个素材处于下载过程，不连接network时不下载到本地
 */
public final class DiyTaskQueue {

    private static HashMap<String, SceneDownCallback> listeners = new HashMap<>();

    private static ArrayList<String> pendingKeys = new ArrayList<>();

    private static HashMap<String, DiySceneEleDown> runningTasks = new HashMap<>(2);

    private static final int MAX_RUNNING_TASK = 2;

    private static boolean suspended;

    public static synchronized void resume() {
        suspended = false;
        startNext();
    }

    public static synchronized void removeListener(String id) {
        listeners.remove(id);
    }

    public static synchronized void addListener(String id, SceneDownCallback listener) {
        listeners.put(id, listener);
    }

    public static synchronized void enqueue(String diyId) {
        if (!pendingKeys.contains(diyId) && !runningTasks.containsKey(diyId)) {
            pendingKeys.add(diyId);

            startNext();
        }
    }

    /**
     * Starts at most one task per call, so each call can fill only one free slot.
     */
    static synchronized void startNext() {

        if (!ConnectivityUtils.isNetworkAvailable(AppConfig.appContext)) {
            suspended = true;
            return;
        }
        // Without Wi-Fi, the queue stops only when the Wi-Fi-only preference is enabled; otherwise
        // another connection is used.
        if (!ConnectivityUtils.isWifiConnected(AppConfig.appContext) && CachedPreferences.isConnByWifiEnabled(AppConfig.appContext)) {
            suspended = true;
            return;
        }

        if (runningTasks.size() < DiyTaskQueue.MAX_RUNNING_TASK && pendingKeys.size() > 0) {
            final String scenePacketId = pendingKeys.remove(0);

            DiySceneEleDown downTask = new DiySceneEleDown(scenePacketId);
            // The id is recorded as running before the task starts, so enqueue rejects it while
            // the download is in progress.
            runningTasks.put(scenePacketId, downTask);
            downTask.start();
        }
    }

    /**
     * Removes and releases a running task and drops its listener; it does nothing for an id that
     * is only pending, or when nothing is running.
     */
    public static synchronized void cancel(String diyId) {
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                final DiySceneEleDown task = runningTasks.remove(diyId);
                if(task != null){
                    task.release();
                }
                removeListener(diyId);
            }
        }
    }

    static synchronized void removeRunning(String diyId) {
        synchronized (runningTasks) {
            if (runningTasks.size() > 0) {
                runningTasks.remove(diyId);
            }
        }
    }

    static synchronized SceneDownCallback getListener(String diyId) {
        SceneDownCallback listener;
        synchronized (listeners) {
            listener = listeners.get(diyId);
        }
        return listener;
    }
}
