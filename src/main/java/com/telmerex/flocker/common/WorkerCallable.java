package com.telmerex.flocker.common;

import android.os.Process;

/**
 * The work of a BackgroundTask: runs doInBackground on a pool thread and posts the result.
 */
final class WorkerCallable<Params, Result> extends WorkerRunnable<Params, Result> {
    private final BackgroundTask<Params, ?, Result> task;

    WorkerCallable(BackgroundTask<Params, ?, Result> task) {
        this.task = task;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result call() {
        task.executed.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return (Result) BackgroundTask.deliverResult(task, task.doInBackground(params));
    }
}
