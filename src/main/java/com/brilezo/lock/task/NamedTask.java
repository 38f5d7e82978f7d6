package com.brilezo.lock.task;

/**
 * A task that TaskManager finds by its name.
 */
public class NamedTask extends Task {
    public NamedTask(String name) {
        super(name);
    }
}
