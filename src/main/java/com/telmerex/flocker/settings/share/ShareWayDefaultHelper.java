/*
 * Builds a plain-text ACTION_SEND intent from the helper's title, content and link and hands it to
 * the system chooser. The listener hears when no app can take it or the launch fails. Subclasses
 * override only sendIntent, so they share this flow.
 */
package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Way 0: the text and its link, through the apps that take a shared text (the system's chooser).
 */
public class ShareWayDefaultHelper extends ShareHelper {
    public ShareWayDefaultHelper(Activity activity, ShareAuthListener listener) {
        super(activity, listener);
    }

    Intent sendIntent() {
        // The link follows the content after one space, e.g. content "Nice scene" and link L give
        // "Nice scene L"; with no link the content goes alone.
        String text = TextUtils.isEmpty(linkUrl) ? content : content + " " + linkUrl;
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
    }

    @Override
    public void share() {
        Intent send = sendIntent();
        // resolveActivity returns null when no installed activity takes this intent, so no chooser
        // is started.
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            listener.onNotAvailable();
            return;
        }
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            listener.onShareError(e.getMessage());
        }
    }
}
