package com.telmerex.time;

import android.os.SystemClock;

/**
 * A task that TimeControl starts again every period. State 0 waits for the start time, 1 has
 * started, 3 is finished. readyToRun makes it start at the next check. Times are
 * SystemClock.elapsedRealtime(), so a change of the wall clock does not move them.
 */
public class CTask {
	public final String name;
	private final long mPeriod;
	private long mStartTime;
	private int mTaskState;

	public CTask(final String name, final long period) {
		this.name = name;
		mPeriod = period;
	}

	public synchronized void readyToRun() {
		mTaskState = 0;
		mStartTime = SystemClock.elapsedRealtime();
	}

	public synchronized boolean canStartTask() {
		return SystemClock.elapsedRealtime() >= mStartTime;
	}

	public boolean canEndTask() {
		return true;
	}

	public synchronized void nextLoop() {
		mStartTime = SystemClock.elapsedRealtime() + mPeriod;
		mTaskState = 0;
	}

	public synchronized void finish() {
		mTaskState = 3;
	}

	public synchronized int getTaskState() {
		return mTaskState;
	}

	public synchronized void setTaskState(final int state) {
		mTaskState = state;
	}
}
