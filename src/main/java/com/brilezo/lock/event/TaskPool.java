package com.brilezo.lock.event;

import com.brilezo.lock.task.TaskHandle;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor pool type of AppConfig's shared executors: runs event listeners on its own
 * threads.
 */
public class TaskPool {
    private final ThreadPoolExecutor executor;

    /**
     * @param threads  threads that run tasks at once
     * @param capacity tasks that may wait for a thread
     */
    public TaskPool(int threads, int capacity) {
        executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(capacity));
    }

    /**
     * Runs listener.onEvent(event) on a pool thread. The tag is not used (every caller passes
     * null).
     */
    public <E extends Event> TaskHandle submit(final E event, Object tag, final EventListener<? super E> listener) {
        return new TaskHandle(executor.submit(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event);
            }
        }));
    }

    public void cancel(TaskHandle handle) {
        handle.cancel();
    }

    /** Running tasks finish; no new ones are taken. */
    public void shutdown() {
        executor.shutdown();
    }
}
