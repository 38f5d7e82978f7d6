/*
 * Gives every screen that extends it a receiver for the app-wide exit action, registered in
 * onCreate and unregistered in onDestroy; the receiver is handed the screen so it can finish that
 * screen.
 */
package com.telmerex.flocker.settings;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: each one finishes on the app's exit broadcast.
 */
public class BaseActivity extends FragmentActivity {
    private ExitActivityReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitReceiver = new ExitActivityReceiver(this);
        registerReceiver(exitReceiver, new IntentFilter("com.brilezo.lock.exit_activity"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
