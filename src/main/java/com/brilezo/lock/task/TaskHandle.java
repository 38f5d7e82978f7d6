package com.brilezo.lock.task;

import java.util.concurrent.Future;

/**
 * A task that a TaskPool took, to cancel it.
 */
public final class TaskHandle {
    private final Future<?> future;

    public TaskHandle(Future<?> future) {
        this.future = future;
    }

    /** Interrupts the task if it runs, or keeps it from starting. */
    public void cancel() {
        future.cancel(true);
    }
}
