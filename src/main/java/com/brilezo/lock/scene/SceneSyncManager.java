/*
 * Holds the static state for periodic position syncing and keyed download requests.
 * scheduleReappSync registers a persistent task whose readiness leads, through ReappSyncCallback
 * and TempSyncCallback, to startPositionFetch, and the time cached in PositionCache sets the delay
 * of the next scheduling. enqueueRequest queues a download and parks its callback in
 * pendingCallbacks until RequestResultDispatcher hands over the outcome.
 */
package com.brilezo.lock.scene;

import java.util.HashMap;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.device.DeviceUtils;
import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.NetUtil;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.PositionCache;

public final class SceneSyncManager {
    private static AppPositionFetcher positionFetcher;
    private static ProgressCallback noOpListener = new NoOpProgressListener();
    private static PositionListener positionListener;
    public static CompletionListener resultDispatcher = new RequestResultDispatcher();
    private static NetUtil requestQueue = new NetUtil();
    /**
     * Maps request key to callback; shared by enqueueRequest and RequestResultDispatcher.
     */
    static HashMap<String, ResultCallback> pendingCallbacks = new HashMap<String, ResultCallback>();

    public static void scheduleReappSync() {
        long minDelay = 0;
        // Does nothing when the task is already registered, so repeated calls do not stack tasks.
        if(TaskManager.getInstance().findTask("task_request_reapp_data") == null) {
            Task task = new NamedTask("task_request_reapp_data");
            task.setPersistent(true);
            PositionCache cache = new PositionCache(AppConfig.appContext);
            long lastTime = cache.getLastTime();
            cache.close();
            task.setExpireHours(48);
            // Wait out the rest of the interval since the last cached result, else start after a random delay
            if(lastTime > 0) {
                // Example: an interval of 3600000 ms and a result cached 1000000 ms ago give 2600
                // s; a result older than the interval gives 0.
                long remaining = task.getIntervalMillis() - (System.currentTimeMillis() - lastTime);
                if(remaining < minDelay) {
                    remaining = minDelay;
                }

                task.setDelaySeconds(((int)(remaining / 1000)));
            }
            else {
                task.setDelaySeconds(DeviceUtils.randomInt(300) + 90);
            }

            task.submit();
            TaskManager.getInstance().addTask(task, new ReappSyncCallback());
        }
    }

    public static void setPositionListener(PositionListener listener) {
        SceneSyncManager.positionListener = listener;
    }

    public static void enqueueRequest(String url, String filePath, int code, String key, ResultCallback callback) {
        DownloadRequest request = new DownloadRequest();
        request.filePath = filePath;
        request.saveMode = 2;
        request.url = url;
        request.code = code;
        request.key = key;
        request.progressCallback = SceneSyncManager.noOpListener;
        if(pendingCallbacks != null) {
            // A second request with the same key replaces the earlier callback, so only the latest
            // one is called.
            pendingCallbacks.put(key, callback);
        }

        requestQueue.add(request);
        requestQueue.setCompletionListener(SceneSyncManager.resultDispatcher);
        requestQueue.start();
    }

    public static void startPositionFetch() {
        // A new fetcher is made only when none exists or the last one is past its 15 s busy
        // window; it takes the listener set at this moment, so a later setPositionListener applies
        // from the next fetch.
        if((SceneSyncManager.positionFetcher == null || !SceneSyncManager.positionFetcher.isBusy())) {
            try {
                SceneSyncManager.positionFetcher = new AppPositionFetcher(SceneSyncManager.positionListener);
                if(AppConfig.mainExecutor != null) {
                    AppConfig.mainExecutor.submit(null, null, SceneSyncManager.positionFetcher);
                }
            }
            catch(Exception e) {
            }
        }
    }
}
