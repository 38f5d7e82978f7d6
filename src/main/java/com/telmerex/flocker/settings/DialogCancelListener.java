package com.telmerex.flocker.settings;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the owning AppManagerLoadTask.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final AppManagerLoadTask owner;

    DialogCancelListener(AppManagerLoadTask task) {
        owner = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancel();
    }

}
