/*
 * Bridges a dialog's cancel to the app list load: the task is held from construction and onCancel
 * forwards to its cancel.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the owning AppManagerLoadTask.
 */
final class AppManagerLoadCancelListener implements DialogInterface.OnCancelListener {
    final AppManagerLoadTask owner;

    AppManagerLoadCancelListener(AppManagerLoadTask task) {
        owner = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel();
    }

}
