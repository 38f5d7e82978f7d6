/*
 * When the persistent reapp task becomes ready, registers a temp retry task unless one is already
 * registered. It is configured with at most 3 runs, a 10 s delay and a 120000 ms interval, and
 * TempSyncCallback starts a position fetch when it is ready.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;

final class ReappSyncCallback implements TaskCallback {
    ReappSyncCallback() {
        super();
    }

    @Override
    public final void onTaskReady() {
        if(TaskManager.getInstance().findTask("task_request_temp_reapp_data") == null) {
            Task task = new NamedTask("task_request_temp_reapp_data");
            task.setPersistent(false);
            task.setMaxRuns(3);
            task.setDelaySeconds(10);
            task.setIntervalMillis(120000L);
            task.submit();
            TaskManager.getInstance().addTask(task, new TempSyncCallback());
        }
    }
}
