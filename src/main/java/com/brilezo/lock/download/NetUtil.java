package com.brilezo.lock.download;

import com.brilezo.lock.scene.ConnectivityUtils;
import com.telmerex.flocker.FLockerApp;

import java.util.ArrayList;
import java.util.List;

/**
 * A download queue. Each added request runs as a MultiDownTask (one after another when
 * sequential, else all at once); a failed attempt is retried up to three times, resuming from the
 * progress it saved, then on the request's next mirror if it has one; the end of each request
 * goes to the completion listener.
 */
public final class NetUtil implements ResultCallback {
    static final int MAX_RETRIES = 3;
    private final List<UrlMirrorPicker> pending = new ArrayList<UrlMirrorPicker>();
    private final List<MultiDownTask> running = new ArrayList<MultiDownTask>();
    private CompletionListener completionListener;
    private boolean sequential;

    public NetUtil() {
    }

    /**
     * Queues a request. keepSource and useMirrors are handed to its UrlMirrorPicker (useMirrors:
     * its address is split into host and path so that mirrors can replace the host).
     */
    public synchronized void addTask(DownloadRequest request, boolean keepSource, boolean useMirrors) {
        pending.add(new UrlMirrorPicker(this, request, keepSource, useMirrors));
    }

    /** Queues a request at its own address. */
    public void add(DownloadRequest request) {
        addTask(request, false, false);
    }

    public synchronized void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public synchronized void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    /** Starts queued requests: the next one when sequential and none runs, else all of them. */
    public synchronized void start() {
        while (!pending.isEmpty() && (!sequential || running.isEmpty())) {
            launch(pending.remove(0));
        }
    }

    private void launch(UrlMirrorPicker request) {
        MultiDownTask task = new MultiDownTask(request);
        task.listener = this;
        running.add(task);
        task.start();
    }

    /** Drops the queued requests and stops the running ones; none of them is reported. */
    public void cancel() {
        List<MultiDownTask> tasks;
        synchronized (this) {
            pending.clear();
            tasks = new ArrayList<MultiDownTask>(running);
            running.clear();
        }
        for (MultiDownTask task : tasks) {
            task.cancel();
        }
    }

    public static boolean isNetworkAvailable() {
        return ConnectivityUtils.isNetworkConnected(FLockerApp.appContext);
    }

    @Override
    public void onResult(boolean success, UrlMirrorPicker request, boolean refused, long bytes) {
        CompletionListener listener;
        synchronized (this) {
            MultiDownTask task = null;
            for (int i = running.size() - 1; i >= 0; i--) {
                if (running.get(i).request == request) {
                    task = running.remove(i);
                }
            }
            if (task == null) {
                // Cancelled.
                return;
            }
            if (!success) {
                // Saves the progress that the next attempt resumes from.
                task.pause();
            }
            if (!success && !refused && request.retryCount < MAX_RETRIES && isNetworkAvailable()) {
                request.request.retryCount = ++request.retryCount;
                launch(request);
                return;
            }
            if (!success && request.urls != null) {
                request.chooseMirror();
                launch(request);
                return;
            }
            listener = completionListener;
        }
        if (success) {
            DownloadState.deleteTempFile(request.request);
        }
        if (listener != null) {
            listener.onDownloadEnd(request.request, success, refused);
        }
        start();
    }
}
