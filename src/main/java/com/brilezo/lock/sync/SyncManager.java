package com.brilezo.lock.sync;

import com.brilezo.lock.download2.BaseTask;
import com.brilezo.lock.download2.ProgressListener;
import com.brilezo.lock.download2.SceneDownloader;
import com.brilezo.lock.download2.TaskQueue;
import com.brilezo.lock.progress.ProgressManager;

/**
 * Scene synchronisation. Its listeners are the progress listeners.
 */
public final class SyncManager {
    private static final SyncManager instance = new SyncManager();
    private final TaskQueue queue = new TaskQueue();

    public static SyncManager getInstance() {
        return instance;
    }

    public void registerListener(ProgressListener listener) {
        ProgressManager.getInstance().addListener(listener);
    }

    /**
     * Downloads the scene's files, all of them again when refresh, unless its download runs
     * already; the listener hears the progress.
     */
    public synchronized void startSync(int sceneId, boolean refresh, ProgressListener listener) {
        registerListener(listener);
        if (queue.find(SceneDownloader.nameOf(sceneId)) == null) {
            queue.add(new SceneDownloader(sceneId, refresh));
        }
    }

    /** Stops the scene's download if one runs. */
    public synchronized void cancelSync(int sceneId) {
        BaseTask task = queue.find(SceneDownloader.nameOf(sceneId));
        if (task != null) {
            ((SceneDownloader) task).cancel();
        }
    }
}
