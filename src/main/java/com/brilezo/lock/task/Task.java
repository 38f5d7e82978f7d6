package com.brilezo.lock.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A job that runs on the main thread's clock: first delaySeconds after submit(), then every
 * intervalMillis. A persistent task repeats until it expires or is cancelled; any other task ends
 * after maxRuns runs. Each run calls the TaskCallback that TaskManager.addTask gave it.
 */
public abstract class Task {
    final String name;
    TaskCallback callback;
    private boolean persistent;
    private int maxRuns = 1;
    private int runs;
    private int delaySeconds;
    private long intervalMillis = 600000L;
    private int expireHours;
    private long expireAt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            runOnce();
        }
    };

    protected Task(String name) {
        this.name = name;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setMaxRuns(int maxRuns) {
        this.maxRuns = maxRuns;
    }

    /** The task runs once more and then up to count times again. */
    public void setRetryCount(int count) {
        this.maxRuns = count + 1;
    }

    public void setDelaySeconds(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    /** The task ends this many hours after submit(); 0 keeps it. */
    public void setExpireHours(int expireHours) {
        this.expireHours = expireHours;
    }

    /** Registers the task and schedules its first run, replacing a run already scheduled. */
    public void submit() {
        handler.removeCallbacks(runner);
        runs = 0;
        expireAt = expireHours > 0 ? SystemClock.uptimeMillis() + expireHours * 3600000L : 0;
        TaskManager.getInstance().put(this);
        handler.postDelayed(runner, delaySeconds * 1000L);
    }

    /** Drops the scheduled runs and the registration. */
    public void cancel() {
        handler.removeCallbacks(runner);
        TaskManager.getInstance().remove(this);
    }

    void runOnce() {
        if (expireAt > 0 && SystemClock.uptimeMillis() >= expireAt) {
            cancel();
            return;
        }
        runs++;
        if (persistent || runs < maxRuns) {
            handler.postDelayed(runner, intervalMillis);
        } else {
            TaskManager.getInstance().remove(this);
        }
        if (callback != null) {
            callback.onTaskReady();
        }
    }
}
