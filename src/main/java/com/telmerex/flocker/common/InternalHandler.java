package com.telmerex.flocker.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers finished BackgroundTask results (what 1, obj AsyncTaskResult) on the main thread.
 */
final class InternalHandler extends Handler {

    InternalHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            final AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            BackgroundTask.finish(result.task, result.data);
        }
    }
}
