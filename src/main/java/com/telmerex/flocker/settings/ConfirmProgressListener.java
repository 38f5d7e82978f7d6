/*
 * On positive confirmation, starts a sync of the fragment's scene with the fragment as callback
 * and stores a progress dialog on the fragment. With forceRefresh, any running sync for the scene
 * is cancelled first and the dialog is titled refresh. Otherwise OAuthManager state for the scene
 * is cleared and the title is add_to_download.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.sync.SyncManager;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;

final class ConfirmProgressListener implements DialogInterface.OnClickListener {

    final SceneFragment fragment;
    final boolean forceRefresh;

    ConfirmProgressListener(SceneFragment fragment, boolean refresh) {
        this.fragment = fragment;
        forceRefresh = refresh;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // A non-null progressDialog blocks a second start. The tap then only dismisses the
            // confirmation dialog.
            if (which == DialogInterface.BUTTON_POSITIVE && fragment.progressDialog == null) {
                if (forceRefresh) {
                    SyncManager.getInstance().cancelSync(fragment.sceneId);
                } else {
                    OAuthManager.getInstance().clear(fragment.sceneId);
                }
                fragment.progressDialog = DialogUtils.showProgressDialog(fragment.getActivity(),
                        fragment.getString(forceRefresh?R.string.refresh:R.string.add_to_download),
                        fragment.getString(R.string.please_wait), false);
                SyncManager.getInstance().startSync(fragment.sceneId, forceRefresh, fragment);
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
