/*
 * On the positive button, clears the scene's lock flag and lock text through LockSettingsRms and
 * then releases it. Any button dismisses the dialog, and exceptions are printed rather than
 * thrown.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.prefs.LockSettingsRms;

final class ClearConfirmListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;

    ClearConfirmListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                LockSettingsRms lockSettingsRms = new LockSettingsRms(fragment.getActivity());
                // setLockFlag and setLockText are static calls keyed by scene id. The instance
                // created above is only used for release.
                LockSettingsRms.setLockFlag(false, fragment.sceneId);
                LockSettingsRms.setLockText("", fragment.sceneId);
                lockSettingsRms.release();
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
