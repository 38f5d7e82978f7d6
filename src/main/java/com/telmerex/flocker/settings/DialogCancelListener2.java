package com.telmerex.flocker.settings;

import android.content.DialogInterface;

/**
 * Passes a dialog cancellation on to the owning load task.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    DialogCancelListener2(RemoveAppLoadTask removeAppLoadTask) {
        owner = removeAppLoadTask;
    }

    final RemoveAppLoadTask owner;

    @Override
    public final void onCancel(DialogInterface i) {
        owner.cancel();
    }
}
