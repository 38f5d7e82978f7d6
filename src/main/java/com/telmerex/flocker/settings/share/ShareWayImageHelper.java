package com.telmerex.flocker.settings.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Way 1: like way 0, with the image file attached when there is one.
 */
public class ShareWayImageHelper extends ShareWayDefaultHelper {
    /** The helper of the last way-1 screen, which gets that screen's activity results. */
    public static ShareHelper authHandler;

    public ShareWayImageHelper(Activity activity, ShareAuthListener listener) {
        super(activity, listener);
        authHandler = this;
    }

    @Override
    Intent sendIntent() {
        Intent send = super.sendIntent();
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        return send;
    }
}
