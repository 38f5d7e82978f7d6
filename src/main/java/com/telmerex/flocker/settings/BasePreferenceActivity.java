/*
 * Loads one preference XML per screen and forwards stored preference changes to subclasses: the
 * resource comes from getPreferenceResId in onCreate, and the change listener is registered only
 * between onResume and onPause, so changes made while the screen is paused are not delivered.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A screen of preferences from one XML resource; each stored change is handed to
 * onPreferenceChanged while the screen is in front.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** The preference XML resource shown. */
    protected int preferenceResId;

    protected abstract int getPreferenceResId();

    protected abstract void onPreferenceChanged(SharedPreferences sharedPreferences, String key);

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must return a valid XML resource here; it is asked for once per create.
        addPreferencesFromResource(getPreferenceResId());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors the registering after super.onResume, so the
        // listener is registered only while the screen is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        onPreferenceChanged(sharedPreferences, key);
    }
}
