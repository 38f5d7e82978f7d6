/*
 * Handles a pick in a channel choice dialog for the fragment's scene. choices and labels are
 * parallel arrays indexed by the dialog's which. When the chosen value differs from the stored
 * channel, it is saved through SceneChannelStore and a toast describes it.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.brilezo.lock.prefs.SceneChannelStore;

final class ChoiceDialogListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;
    final int[] choices;
    final String[] labels;

    ChoiceDialogListener(SceneFragment fragment, int[] choices, String[] labels) {
        this.fragment = fragment;
        this.choices = choices;
        this.labels = labels;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SceneChannelStore channelStore = new SceneChannelStore(fragment.getActivity());
            // Picking the current channel writes nothing and shows no toast, but the store is
            // still released and the dialog dismissed.
            if (choices[which] != channelStore.getChannel(fragment.sceneId)) {
                channelStore.setChannel(fragment.sceneId, choices[which]);
                channelStore.save(fragment.sceneId);
                String summaryString = fragment.getString(R.string.channel_summary_tpl);
                // Characters 2..4 of the template are replaced by the chosen label
                String output = which == 0 ? fragment.getString(R.string.restore_channel_summary)
                        : summaryString.substring(0, 2) + labels[which]
                                + summaryString.substring(4, summaryString.length());
                // Index 0 shows the restore summary instead. Any other index splices its label
                // over template characters 2 and 3, so the template must have at least 4
                // characters or substring throws into the catch below.
                DialogUtils.showToast(fragment.getActivity(), output);
            }
            channelStore.release();
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
