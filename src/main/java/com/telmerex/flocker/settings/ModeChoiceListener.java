/*
 * Stores the chosen reminder mode for the fragment's scene, using the dialog index as the mode
 * value. On a change it writes the mode, records the current time when mode 1 is chosen, and shows
 * a toast. The prefs object is released and the dialog dismissed whether or not anything changed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

final class ModeChoiceListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;

    ModeChoiceListener(SceneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            ReminderPrefs modePrefs = new ReminderPrefs(fragment.getActivity(), fragment.sceneId);
            if (which != modePrefs.getMode()) {
                modePrefs.setMode(which);
                if (which == 1) {
                    modePrefs.setTimestamp(System.currentTimeMillis());
                }
                DialogUtils.showToast(fragment.getActivity(), R.string.mode_summary_tpl);
            }
            modePrefs.release();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
