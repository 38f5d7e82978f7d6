/*
 * Handler for the app detail screen. On message 2000, sent by DetailLoadRunnable, it sets the
 * toggle image to the enabled or disabled drawable according to appInfo's installed flag; other
 * messages go to the default Handler.
 */
package com.telmerex.flocker.settings;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.telmerex.flocker.R;

final class DetailImageHandler extends Handler {
    final DetailPopAppScreenActivity activity;

    DetailImageHandler(DetailPopAppScreenActivity activity) {
        // Handler() binds to the looper of the thread that creates it, so the image is set on that
        // thread rather than on the one that ran the installed check.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        default:
            super.handleMessage(message);
            break;
        case 2000:
            ImageView toggleView = activity.toggleView;
            int resId;
            if (activity.appInfo.isInstalled()) {
                resId = R.drawable.app_enabled;
            } else {
                resId = R.drawable.app_disabled;
            }
            toggleView.setImageResource(resId);
            break;
        }
    }
}
