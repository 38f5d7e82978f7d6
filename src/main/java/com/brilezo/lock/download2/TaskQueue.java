package com.brilezo.lock.download2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued download work one task at a time on a thread of its own. A task stays listed, so
 * that it can be found by name, until it finishes.
 */
public final class TaskQueue {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<BaseTask> tasks = new ArrayList<BaseTask>();

    public synchronized void add(BaseTask task) {
        task.taskQueue = this;
        tasks.add(task);
        worker.execute(task);
    }

    /** The listed task of that name, or null. */
    public synchronized BaseTask find(String name) {
        for (BaseTask task : tasks) {
            if (name.equals(task.getName())) {
                return task;
            }
        }
        return null;
    }

    synchronized void remove(BaseTask task) {
        tasks.remove(task);
    }
}
