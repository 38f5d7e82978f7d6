package com.telmerex.time;

/**
 * Called by CTaskRunner when its task starts.
 */
public interface ITaskCallback {
	void onTaskHappen(CTask task);
}
