package com.brilezo.lock.task;

/**
 * Called on the main thread at each run of a task.
 */
public interface TaskCallback {
    void onTaskReady();
}
