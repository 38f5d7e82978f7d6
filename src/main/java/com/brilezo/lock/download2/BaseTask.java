/*
 * Abstract base for runnable tasks that holds an enabled flag, a pause flag, a name, a priority, a
 * retry count, a task queue and a creation timestamp. Subclasses supply execute and onFinish. This
 * class only stores these values through setters and getters and never acts on them, so callers
 * decide how priority, pause and enable state affect scheduling.
 */
package com.brilezo.lock.download2;

public abstract class BaseTask implements Runnable {
    /**
     * Tasks start enabled and unpaused.
     */
    private boolean enabled = true;
    private String name;
    private boolean paused = false;
    private int priority;
    private int retryCount = 5;
    protected TaskQueue taskQueue;
    /**
     * Holds the wall-clock time in milliseconds at which the task object was created; setTimestamp
     * can replace it.
     */
    private long timestamp = System.currentTimeMillis();

    protected abstract void onFinish();

    public abstract void execute();

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    // Sets the retry count and keeps it within 1..10.
    public final void clampRetryCount() {
        this.retryCount = 9;
        if (this.retryCount > 10) {
            this.retryCount = 10;
        } else if (this.retryCount <= 0) {
            this.retryCount = 1;
        }
    }
}
