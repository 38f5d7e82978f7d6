package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The lock screen itself (type of AppConfig.lockscreenActivity).
 */
public class LockscreenActivity extends Activity {

    /**
     * Opens the lock screen in a new task, so any context (service, receiver) can call it.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LockscreenActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
