/*
 * Base for one-shot background jobs. executeOnExecutor checks and sets the status, runs
 * onPreExecute on the calling thread, stores the params in the worker and submits the future to an
 * executor. Results travel as messages to one shared static handler. finish then calls
 * onPostExecute, or onCancelledWithResult if cancel was called, and marks the task FINISHED.
 * Static executors are also offered for running plain Runnables.
 */
package com.telmerex.flocker.common;

import android.os.Build;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Params, Progress, Result> {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory threadFactory = new BackgroundThreadFactory();
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Up to 128 threads, but only 10 jobs can wait in the queue. When both the pool and the queue
     * are full, DiscardOldestPolicy drops the oldest queued job to make room for the new one.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static final Executor serialExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
            ? new SerialExecutor()
            : Executors.newSingleThreadExecutor(threadFactory);

    public static final Executor fixedThreadExecutor = Executors.newFixedThreadPool(2, threadFactory);

    private static final InternalHandler mainHandler = new InternalHandler();

    /**
     * Used by both execute() and executeSerially. Being volatile, a read on any thread sees the
     * latest assigned executor.
     */
    private static volatile Executor defaultExecutor = serialExecutor;

    private final WorkerRunnable<Params, Result> worker;
    private final FutureTask<Result> future;

    volatile Status status = Status.PENDING;

    final AtomicBoolean cancelled;
    final AtomicBoolean executed;

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Posts the worker's result to the handler's thread.
     */
    static Object deliverResult(BackgroundTask task, Object result) {
        return task.postResult(result);
    }

    private Result postResult(Result result) {
        // The task and its result go to the handler together in one message. The same result is
        // returned so a caller can pass it straight on.
        final Message message = mainHandler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Posts the result only if the worker never ran.
     */
    static void postResultIfNotInvoked(BackgroundTask task, Object result) {
        // When the task is already marked as executed, no second result is posted here.
        if (!task.executed.get()) {
            task.postResult(result);
        }
    }

    /**
     * Hands the result to the cancel or post-execute callback and marks the task finished.
     */
    static void finish(BackgroundTask task, Object result) {
        if (task.cancelled.get()) {
            task.onCancelledWithResult(result);
        } else {
            task.onPostExecute(result);
        }
        task.status = Status.FINISHED;
    }

    public static void executeSerially(Runnable runnable) {
        defaultExecutor.execute(runnable);
    }

    public static void executeOnThreadPool(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    public static void initHandler() {
        // Calling this early forces the class to initialise on the calling thread, along with its
        // static handler and executors.
        mainHandler.getLooper();
    }

    protected BackgroundTask() {
        this.cancelled = new AtomicBoolean();
        this.executed = new AtomicBoolean();
        this.worker = new WorkerCallable(this);
        this.future = new WorkerFuture(this, worker);
    }

    protected static void prepare() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    protected void onCancelledWithResult(Result result) {
        onCancelled();
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor,
            Params... params) {
        // PENDING passes through. RUNNING or FINISHED throws, so each instance runs at most once.
        if (status != Status.PENDING)
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }

        status = Status.RUNNING;
        onPreExecute();

        // The params are stored before submission so that they are in place when the executor runs
        // the future.
        worker.params = params;
        executor.execute(future);

        return this;
    }

    public final boolean cancel() {
        // The flag is set first so that finish routes the result to onCancelledWithResult. The
        // return value is the future's own, which is false if the future had already completed.
        cancelled.set(true);
        return future.cancel(true);
    }

    private static final int MESSAGE_POST_RESULT = 0x1;
}
