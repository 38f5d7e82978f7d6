/*
 * Task callback that starts a position fetch whenever the temp reapp task becomes ready.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.task.TaskCallback;

final class TempSyncCallback implements TaskCallback {
    TempSyncCallback() {
        super();
    }

    @Override
    public final void onTaskReady() {
        SceneSyncManager.startPositionFetch();
    }
}
