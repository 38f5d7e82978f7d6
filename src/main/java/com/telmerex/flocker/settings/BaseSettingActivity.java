package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.lockscreen.CityProvider;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.PrefsServiceCallback;

/**
 * Base of the settings screens: sets the content view, closes on the title's back button, and
 * binds the lock service's city binder, whose messages reach handlePrefsMessage.
 */
public class BaseSettingActivity extends Activity {
    CityProvider prefsService;
    final PrefsServiceCallback prefsCallback = new SettingStringCallback(this);
    private final SettingsServiceConnection connection = new SettingsServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContentView();
        View back = findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(new FinishClickListener(this));
        }
        bindService(new Intent("com.telmerex.flocker.START_CORE_SERVICE").setClass(this, CoreService.class),
                connection, BIND_AUTO_CREATE);
    }

    /** Sets the screen's layout; runs in onCreate before the screen looks up its views. */
    protected void setupContentView() {
    }

    /** A message from the lock service (the city changed). */
    protected void handlePrefsMessage(String message) {
    }

    static void onServiceBound() {
        Log.i("FLocker.App", "settings bound to the lock service");
    }

    static void onServiceUnbound() {
        Log.i("FLocker.App", "settings unbound from the lock service");
    }

    @Override
    protected void onDestroy() {
        if (prefsService != null) {
            try {
                prefsService.removeListener(prefsCallback);
            } catch (RemoteException e) {
                Log.e("FLocker.App", "Failed to unregister IPrefsServiceCallback", e);
            }
        }
        unbindService(connection);
        super.onDestroy();
    }
}
