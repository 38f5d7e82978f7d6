/*
 * Handles the confirm dialog for deleting one DIY scene. On the positive button it deletes the
 * scene at the activity's selected position through ScapeDiyController, removes it from the shared
 * list, broadcasts the removal and updates the screen. Every button dismisses the dialog.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.brilezo.lock.object.json.ScapeDiyController;
import com.telmerex.flocker.settings.model.DiySceneItem;

final class DeleteSceneListener implements DialogInterface.OnClickListener {
    final DiySceneScreenActivity activity;

    DeleteSceneListener(DiySceneScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // The size check guards the get and remove below. A selectedPosition at or past the
            // end of the list skips deletion and only dismisses.
            if (DialogInterface.BUTTON_POSITIVE == which && activity.sceneList != null && activity.selectedPosition < activity.sceneList.size()) {
                DiySceneItem item = activity.sceneList.get(activity.selectedPosition);
                ScapeDiyController.deleteScapeDiy(activity, item.scapeId, item.scapeName);
                activity.sceneList.remove(activity.selectedPosition);
                activity.sendBroadcast(new Intent("com.brilezo.lock.scence.diy.remove"));
                // Below 20 items the list is rebuilt through refreshList. At 20 or more, only the
                // adapter is told that the data changed.
                if (activity.sceneList.size() < 20) {
                    activity.refreshList();
                } else {
                    activity.adapter.notifyDataSetChanged();
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
