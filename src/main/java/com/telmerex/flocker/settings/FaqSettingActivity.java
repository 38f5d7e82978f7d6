package com.telmerex.flocker.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.telmerex.flocker.R;

/**
 * FAQ: the bundled page in a WebView; its links open in place and a bar shows the load progress.
 */
public class FaqSettingActivity extends Activity {
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_screen);
        progressBar = (ProgressBar) findViewById(R.id.faq_progress);
        WebView webView = (WebView) findViewById(R.id.faq_webview);
        webView.setWebViewClient(new FaqWebViewClient(this));
        webView.setWebChromeClient(new FaqChromeClient(this));
        webView.loadUrl("file:///android_asset/faq.html");
    }
}
