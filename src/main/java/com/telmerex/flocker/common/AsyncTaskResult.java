/*
 * Pairs a BackgroundTask with the data it produced, as one object.
 */
package com.telmerex.flocker.common;

final class AsyncTaskResult {
    final BackgroundTask task;
    final Object data;

    AsyncTaskResult(BackgroundTask task, Object data) {
        this.task = task;
        this.data = data;
    }
}
