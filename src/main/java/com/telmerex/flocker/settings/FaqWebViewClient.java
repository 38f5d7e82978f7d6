/*
 * Keeps FAQ link navigation inside the same WebView rather than handing URLs to another app.
 */
package com.telmerex.flocker.settings;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class FaqWebViewClient extends WebViewClient {
    final FaqSettingActivity activity;

    FaqWebViewClient(FaqSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true tells WebView that this method handled the URL, having already loaded it
        // into the same view.
        return true;
    }
}
