/*
 * Child-click listener for the face list. When external storage is available, it shows a progress
 * dialog and saves the clicked child, which must be a Bitmap, in a BitmapSaveTask; otherwise it
 * shows a no-storage toast.
 */
package com.telmerex.flocker.settings;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.function.DialogUtils;

final class DiyFaceChildClickListener implements
        android.widget.ExpandableListView.OnChildClickListener {

    final DiyFaceDialogActivity activity;

    DiyFaceChildClickListener(DiyFaceDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent,
            View view, int groupPosition, int childPosition, long id)
    {
        if (AppUtils.isExternalStorageAvailable()) {
        	// The dialog is stored on the activity before the task starts, because BitmapSaveTask
        	// dismisses and clears activity.dialog when it finishes.
        	activity.dialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.diy_saving), activity.getString(R.string.please_wait), false);
            new BitmapSaveTask(activity).execute(new Bitmap[] { (Bitmap) parent
                            .getExpandableListAdapter().getChild(groupPosition, childPosition)
                    });
        } else {
        	DialogUtils.showToast(activity, R.string.diy_no_sdcard);
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }
}
