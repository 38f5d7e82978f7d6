/*
 * Forwards a dialog's cancel event to a RemoveAppLoadTask by calling the task's cancel() when the
 * dialog is cancelled.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

final class RemoveAppLoadCancelListener implements DialogInterface.OnCancelListener {
    RemoveAppLoadCancelListener(RemoveAppLoadTask removeAppLoadTask) {
        owner = removeAppLoadTask;
    }

    final RemoveAppLoadTask owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.cancel();
    }
}
