/*
 * Passes a cancel of the loading dialog on to the owning load task by calling its cancel().
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

/**
 * 应用加载对话框取消事件侦听器.
 */
final class LauncherAppLoadCancelListener implements DialogInterface.OnCancelListener {

    final LauncherAppLoadTask owner;

    LauncherAppLoadCancelListener(LauncherAppLoadTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.cancel();
    }
}
