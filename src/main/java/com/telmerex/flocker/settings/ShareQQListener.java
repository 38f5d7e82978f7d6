/*
 * Receives the result of a QQ share started from ShareQQActivity and ends that screen in each of
 * the three outcomes. Success shows a done message, an error shows the failure prefix followed by
 * the SDK's text, and a cancel closes silently.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.tencent.tauth.IUiListener;

/**
 * How the QQ share of a ShareQQActivity ended: the screen closes once it is over.
 */
final class ShareQQListener implements IUiListener {
    private final ShareQQActivity activity;

    ShareQQListener(ShareQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        DialogUtils.showMessage(activity, R.string.share_done);
        activity.finish();
    }

    @Override
    public void onError(String message) {
        // The message is appended to the localized prefix with no separator added.
        DialogUtils.showMessage(activity, activity.getString(R.string.share_error) + message);
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
