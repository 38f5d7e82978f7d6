package com.telmerex.flocker.common;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its runnables one at a time, in order, on BackgroundTask's thread pool.
 */
final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    @Override
    public synchronized void execute(final Runnable runnable) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            BackgroundTask.threadPoolExecutor.execute(active);
        }
    }
}
