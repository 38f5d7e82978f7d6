/*
 * Sets up the launcher screen: two buttons open the scene grid and the settings, a receiver
 * listens for the exit broadcast, and the pager fragment is added. continueStartup then starts the
 * start-up thread and the analytics callback. The helpers below handle the download folder, the
 * old preferences and the outdated plug-in notice.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.brilezo.lock.event.Event;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;

import java.io.File;
import java.util.Map;

/**
 * The launcher: runs the start-up work and shows the scene store.
 */
public class MainActivity extends BaseActivity {
    boolean exitSoon;
    private ExitBroadcastReceiver exitBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.my_scenes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ScenesGridActivity.class));
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        exitBroadcastReceiver = new ExitBroadcastReceiver(this);
        // Unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(exitBroadcastReceiver, new IntentFilter("com.brilezo.lock.exit_activity"));
        // After a recreation the fragment manager restores the pager itself; adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, MainPagerFragment.newInstance()).commit();
        }
        continueStartup();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitBroadcastReceiver);
        super.onDestroy();
    }

    void continueStartup() {
        new StartupThread(this).start();
        new AnalyticsInitCallback(this).onEvent(new Event());
    }

    /** Makes the folders on storage that downloads are written to. */
    static void prepareEnvironment() {
        // mkdirs also makes missing parent folders; for an existing folder it returns false, which
        // is not checked.
        new File(Config.rootDir + "/DockLock_Full/Down/").mkdirs();
    }

    /** Copies the settings of the old version's preference file into the default preferences. */
    void migrateOldPreferences() {
        SharedPreferences old = getSharedPreferences("qigm_lock@v02", MODE_PRIVATE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Keys already in the default preferences are overwritten by the old values.
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            Object value = entry.getValue();
            // Only these five types are copied; any other value, such as a string set, is left
            // behind.
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        // commit writes before returning, so the values are in place once the method ends.
        editor.commit();
    }

    /** An old one-key-lock plug-in is installed: tell it and the user that a new one exists. */
    void onOutdatedOneLockFound() {
        // Posting to the UI thread lets callers on other threads use this method.
        runOnUiThread(new NewVersionNotifyRunnable(this));
    }
}
