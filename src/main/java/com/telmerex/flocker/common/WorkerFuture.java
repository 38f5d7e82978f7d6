package com.telmerex.flocker.common;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Wraps the worker; a task cancelled before its worker ran still gets its result (null) posted.
 */
final class WorkerFuture<Result> extends FutureTask<Result> {
    private final BackgroundTask task;

    WorkerFuture(BackgroundTask task, Callable<Result> callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            BackgroundTask.postResultIfNotInvoked(task, get());
        } catch (InterruptedException e) {
            Log.w("BackgroundTask", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            BackgroundTask.postResultIfNotInvoked(task, null);
        }
    }
}
