/*
 * Confirms switching to the fragment's scene. Positive applies it through
 * SceneSettings.applySceneSelection and notifies others by broadcast. Negative only dismisses, and
 * any other button leaves the dialog open. Exceptions are printed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.prefs.DiyElementRms;
import com.telmerex.flocker.settings.scene.SceneSettings;

final class SceneChangeConfirmListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;

    SceneChangeConfirmListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The DIY flag is cleared before the scene is applied. Then two broadcasts go out:
            // lock screen start, and scene reload carrying scenceid.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                DiyElementRms diyElementRms = new DiyElementRms(fragment.getActivity(), fragment.sceneId);
                // The DIY store is released right after the flag write, before the scene is
                // applied.
                diyElementRms.setFlag(false);
                diyElementRms.release();
                SceneSettings.applySceneSelection(fragment.getActivity(), fragment.sceneId);
                fragment.getActivity().sendBroadcast(new Intent("com.telmerex.flocker.start.lock.screen"));
                Intent intent = new Intent("com.brilezo.lock.scence.reload");
                // The extra key is spelled "scenceid", so receivers must read that exact key.
                intent.putExtra("scenceid", fragment.sceneId);
                fragment.getActivity().sendBroadcast(intent);
                dialog.dismiss();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
