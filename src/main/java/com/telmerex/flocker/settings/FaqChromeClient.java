/*
 * Mirrors the WebView's loading progress for the FAQ screen onto the activity's progress bar, and
 * hides the bar once loading completes.
 */
package com.telmerex.flocker.settings;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class FaqChromeClient extends WebChromeClient {
    final FaqSettingActivity activity;

    FaqChromeClient(FaqSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        activity.progressBar.setProgress(progress);
        activity.progressBar.postInvalidate();
        // WebView reports progress from 0 to 100, so 100 means the page has finished loading.
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

}
