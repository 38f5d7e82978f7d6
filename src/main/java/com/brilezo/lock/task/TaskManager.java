package com.brilezo.lock.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The tasks that are scheduled, by name: one task a name.
 */
public final class TaskManager {
    private static TaskManager instance;
    private final Map<String, Task> tasks = new HashMap<String, Task>();

    private TaskManager() {
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /** The scheduled task of that name, or null. */
    public synchronized Task findTask(String name) {
        return tasks.get(name);
    }

    /** Registers the task with the callback that its runs call. */
    public synchronized void addTask(Task task, TaskCallback callback) {
        task.callback = callback;
        tasks.put(task.name, task);
    }

    synchronized void put(Task task) {
        tasks.put(task.name, task);
    }

    synchronized void remove(Task task) {
        if (tasks.get(task.name) == task) {
            tasks.remove(task.name);
        }
    }
}
