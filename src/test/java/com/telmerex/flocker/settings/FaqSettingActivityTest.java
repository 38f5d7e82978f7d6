/*
 * Checks in one Robolectric test that the FAQ screen loads a packaged asset page into its WebView,
 * keeps link navigation inside that same WebView, and drives its progress bar from the chrome
 * client's progress callbacks.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FaqSettingActivityTest {

    @Test
    public void showsTheBundledPageAndOpensItsLinksInPlace() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqSettingActivity.class);
        FaqSettingActivity activity = Robolectric.buildActivity(FaqSettingActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.faq_webview);
        ShadowWebView shadow = shadowOf(webView);

        assertEquals("file:///android_asset/faq.html", shadow.getLastLoadedUrl());
        // Opening and closing the asset at once proves that faq.html is packaged, because open
        // throws an IOException if it is not.
        activity.getAssets().open("faq.html").close();

        String link = "file:///android_asset/faq.html#scene";
        // Returning true means the client handles the link itself, and the last loaded URL then
        // shows that the anchor loaded in this WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(link, shadow.getLastLoadedUrl());

        // At 40 the bar must take the value and be visible, and at 100 it must be hidden.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
