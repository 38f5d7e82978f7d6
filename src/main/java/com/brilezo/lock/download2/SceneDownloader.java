package com.brilezo.lock.download2;

import android.content.ContentValues;

import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;
import com.brilezo.lock.download.NetUtil;
import com.brilezo.lock.download.ProgressCallback;
import com.brilezo.lock.progress.ProgressManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.locker.api.dtd.UpdateSceneResResult;

import java.io.IOException;
import java.util.Arrays;

/**
 * Brings a scene's files onto storage: asks the server which files the scene is made of
 * (SceneFetchTask), records their addresses and versions in the scene's ini (SceneConfig, which
 * counts the files done per kind), then downloads the missing ones one after another into the
 * scene's folder (Scene&lt;id&gt;/, each file at the path its row names). When the ini is complete
 * the scene is marked ready there and in its new_scene row. ProgressManager's listeners hear the
 * progress in percent, and -1 if the run fails; a cancelled run reports nothing more.
 */
public final class SceneDownloader extends BaseTask implements CompletionListener, ProgressCallback {
    private static final int KINDS = 4;
    final long sceneId;
    volatile boolean cancelled;
    private final boolean refresh;
    private final NetUtil downloader = new NetUtil();
    private SceneConfig config;
    private boolean answered;
    private volatile boolean finished;

    /** refresh: fetch every file again, even when the scene is complete. */
    public SceneDownloader(long sceneId, boolean refresh) {
        this.sceneId = sceneId;
        this.refresh = refresh;
        setName(nameOf(sceneId));
    }

    /** The task name of a scene's download. */
    public static String nameOf(long sceneId) {
        return "scene" + sceneId;
    }

    @Override
    public void run() {
        execute();
    }

    @Override
    public void execute() {
        synchronized (this) {
            if (cancelled) {
                return;
            }
            config = SceneConfig.fromStorage("/DockLock_Full/SceneData/scene" + sceneId + ".ini");
            if (!refresh && config.isComplete()) {
                finish(true);
                return;
            }
        }
        new SceneFetchTask(this).run();
        synchronized (this) {
            if (!answered) {
                finish(false);
            }
        }
    }

    synchronized void onUpdateResult(UpdateSceneResResult result) {
        answered = true;
        if (result == null || cancelled) {
            finish(false);
            return;
        }
        // The files done are kept only while the server names the same versions.
        if (refresh || !Arrays.equals(config.scriptVersions, result.getScriptVersionList())
                || !Arrays.equals(config.imageVersions, result.getImageVersionList())
                || !Arrays.equals(config.spriteVersions, result.getSpriteVersionList())
                || !Arrays.equals(config.mediaVersions, result.getMediaVersionList())) {
            config.reset();
        }
        config.setScriptAddresses(result.getScriptAddress());
        config.setScriptVersions(result.getScriptVersionList());
        config.setImageAddresses(result.getImageAddress());
        config.setImageVersions(result.getImageVersionList());
        config.setSpriteAddresses(result.getSpriteAddress());
        config.setSpriteVersions(result.getSpriteVersionList());
        config.setMediaAddresses(result.getMediaAddress());
        config.setMediaVersions(result.getMediaVersionList());
        commit();
        downloadNext();
    }

    private String[] versions(int kind) {
        return kind == 0 ? config.scriptVersions : kind == 1 ? config.imageVersions
                : kind == 2 ? config.spriteVersions : config.mediaVersions;
    }

    private int index(int kind) {
        return kind == 0 ? config.scriptVersionIdx : kind == 1 ? config.imageVersionIdx
                : kind == 2 ? config.spriteVersionIdx : config.mediaVersionIdx;
    }

    private String[] row(int kind, int index) {
        return (kind == 0 ? config.scriptAddresses : kind == 1 ? config.imageAddresses
                : kind == 2 ? config.spriteAddresses : config.mediaAddresses)[index];
    }

    private void commit() {
        try {
            config.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Queues the first file not done yet, or marks the scene ready when none is left. */
    private void downloadNext() {
        for (int kind = 0; kind < KINDS; kind++) {
            String[] versions = versions(kind);
            int index = index(kind);
            if (versions != null && index < versions.length) {
                String[] row = row(kind, index);
                DownloadRequest request = new DownloadRequest();
                request.url = row[0];
                request.filePath = Config.sceneDir + sceneId + "/" + row[1];
                request.code = kind;
                request.progressCallback = this;
                downloader.addTask(request, false, false);
                downloader.setCompletionListener(this);
                downloader.start();
                return;
            }
        }
        config.putString("sceneId", String.valueOf(sceneId));
        config.putString("sceneState", "0");
        config.putString("sceneReady", "1");
        commit();
        ContentValues values = new ContentValues();
        values.put("scene_state", 0);
        FLockerApp.appContext.getContentResolver().update(NewSceneContract.contentUri, values,
                "scene_id=?", new String[] {String.valueOf(sceneId)});
        finish(config.isComplete());
    }

    @Override
    public synchronized void onDownloadEnd(DownloadRequest request, boolean success, boolean refused) {
        if (finished || cancelled) {
            return;
        }
        if (!success) {
            finish(false);
            return;
        }
        if (request.code == 0) {
            config.nextScriptVersion();
        } else if (request.code == 1) {
            config.nextImageVersion();
        } else if (request.code == 2) {
            config.nextSpriteVersion();
        } else {
            config.nextMediaVersion();
        }
        commit();
        downloadNext();
    }

    /** Reports the files done, the current one counted by its share of bytes, in percent. */
    @Override
    public void onProgress(DownloadRequest request, long bytesRead, long totalBytes) {
        if (finished) {
            return;
        }
        int done = 0;
        int count = 0;
        for (int kind = 0; kind < KINDS; kind++) {
            count += versions(kind) == null ? 0 : versions(kind).length;
            done += index(kind);
        }
        double current = totalBytes > 0 ? (double) bytesRead / totalBytes : 0;
        // 100 is reported only once the scene is marked ready.
        ProgressManager.getInstance().notifyProgress(Math.min(99, (int) (100 * (done + current) / Math.max(count, 1))), 100);
    }

    /** Stops the run: the file being fetched is dropped and nothing more is reported. */
    public void cancel() {
        cancelled = true;
        downloader.cancel();
        synchronized (this) {
            finish(false);
        }
    }

    private void finish(boolean success) {
        if (finished) {
            return;
        }
        finished = true;
        if (config != null) {
            config.clear();
        }
        onFinish();
        if (!cancelled) {
            ProgressManager.getInstance().notifyProgress(success ? 100 : -1, 100);
        }
    }

    @Override
    protected void onFinish() {
        if (taskQueue != null) {
            taskQueue.remove(this);
        }
    }
}
