/*
 * Builds the settings screen from prefs_settings and keeps its summaries current. onCreate looks
 * up the preferences and attaches change listeners. It keeps the reminder mode list only for a
 * scene of function type "2", builds the clickable items from two parallel arrays, and registers
 * two content observers that report through uiHandler. Every onResume reloads summaries on a new
 * thread, reads the notification access flag again and notifies countUri. onDestroy unregisters
 * both observers.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.brilezo.lock.prefs.LockerController;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.SettingItem;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.scene.SceneSettings;
import com.telmerex.flocker.settings.widget.MyListPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list. Summaries are loaded off the UI thread (SettingsDataLoader, message 1 to
 * SettingsMessageHandler); the items named in R.array.settings_item_keys open their screens
 * through ItemClickListener and SettingsNavigator.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    Preference deskSpritePref;
    Preference codePref;
    Preference countPref;
    MyListPreference listPref;
    CheckBoxPreference switchPref;
    CheckBoxPreference checkPref;
    /** The current scene's function type; "2" shows the reminder mode list. */
    String imageChangeMode;
    /**
     * Read once in onCreate; onPreferenceChange stores the chosen reminder mode under this scene
     * id.
     */
    int sceneId;
    Handler uiHandler;
    boolean notifListenerState;
    /**
     * The secure setting that lists enabled notification listeners; SettingsUriObserver watches it
     * so a change made in the system settings reaches this screen.
     */
    final Uri watchedUri = Settings.Secure.getUriFor("enabled_notification_listeners");
    final Uri countUri = CachedPreferences.NOTIFICATION_APPS_URI;
    /**
     * Built in onCreate; an item's index in this list is what ItemClickListener receives.
     */
    final List<SettingItem> items = new ArrayList<SettingItem>();
    private ItemClickListener itemClickListener;
    private CountSummaryObserver countObserver;
    private SettingsUriObserver uriObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findPreference calls below, which would otherwise return null and
        // fail at the casts and listener calls.
        addPreferencesFromResource(R.xml.prefs_settings);
        uiHandler = new SettingsMessageHandler(this);
        switchPref = (CheckBoxPreference) findPreference("prefs_flocker_enabled");
        deskSpritePref = findPreference("prefs_desksprite");
        codePref = findPreference("prefs_code");
        countPref = findPreference("prefs_notification_apps");
        listPref = (MyListPreference) findPreference("prefs_pulldown_menu");
        listPref.setOnPreferenceChangeListener(this);
        checkPref = (CheckBoxPreference) findPreference("prefs_notification_listener");
        checkPref.setOnPreferenceChangeListener(new PreferenceChangeListener(this));

        sceneId = SceneSettings.getCurrentSceneId(this);
        imageChangeMode = readFunctionType(sceneId);
        Preference modeList = findPreference("prefs_imagechange_list");
        // The mode list stays only for type "2"; for any other type, or a null result when no
        // cursor or row is found, it is removed from the screen.
        if ("2".equals(imageChangeMode)) {
            modeList.setOnPreferenceChangeListener(this);
        } else {
            getPreferenceScreen().removePreference(modeList);
        }

        String[] keys = getResources().getStringArray(R.array.settings_item_keys);
        String[] screens = getResources().getStringArray(R.array.settings_item_screens);
        // The arrays are read pairwise by index, so screens must hold at least as many entries as
        // keys.
        for (int i = 0; i < keys.length; i++) {
            items.add(new SettingItem(keys[i], screens[i]));
        }
        itemClickListener = new ItemClickListener(this);

        countObserver = new CountSummaryObserver(this, uiHandler);
        // notifyForDescendants is false, so only changes to countUri itself reach the observer;
        // requestCountRefresh relies on that exact URI.
        getContentResolver().registerContentObserver(countUri, false, countObserver);
        uriObserver = new SettingsUriObserver(this, uiHandler);
        getContentResolver().registerContentObserver(watchedUri, false, uriObserver);

        // Created before the static isLockerEnabled check and not stored here.
        new LockerController(this);
        if (LockerController.isLockerEnabled()) {
            KillOtherLockerListener listener = new KillOtherLockerListener(this);
            // Not cancelable, so the user must press one of the two buttons, both handled by the
            // same listener.
            new AlertDialog.Builder(this).setMessage(R.string.kill_other_locker_message)
                    .setPositiveButton(R.string.kill_other_locker_confirm, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setCancelable(false).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Summaries reload on every resume, so a return from a sub screen shows fresh values.
        new Thread(new SettingsDataLoader(this)).start();
        // Access may have changed in the system settings while the user was away, so the flag is
        // read again.
        checkNotifyListenerSettings();
        requestCountRefresh();
    }

    @Override
    protected void onDestroy() {
        // Release both observers registered in onCreate so the resolver no longer calls into a
        // destroyed activity.
        getContentResolver().unregisterContentObserver(countObserver);
        getContentResolver().unregisterContentObserver(uriObserver);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Items are matched by key in array order; the first match consumes the click and passes
        // its index on.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(preference.getKey())) {
                itemClickListener.onItemSelected(i);
                return true;
            }
        }
        // Any key not handled here falls back to the default handling.
        if ("prefs_update".equals(preference.getKey())) {
            startActivity(new Intent(this, VersionDownloadActivity.class).putExtra("action", 1));
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * The pull-down menu choice is saved and shown at once; the reminder mode picked in the list is
     * stored for the current scene.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == listPref) {
            listPref.setSummary(listPref.getSelectedText());
            // true lets the pull-down list store the new value itself.
            return true;
        }
        // The only other preference given this listener is the reminder mode list, so the chosen
        // value's index in its entries is the mode.
        int mode = ((MyListPreference) preference).findIndexOfValue((String) newValue);
        ReminderPrefs prefs = new ReminderPrefs(getApplicationContext(), sceneId);
        prefs.setMode(mode);
        // Mode 1 also records when it was chosen, as the current time in milliseconds.
        if (mode == 1) {
            prefs.setTimestamp(System.currentTimeMillis());
        }
        prefs.release();
        new Thread(new SettingsDataLoader(this)).start();
        // false stops the list from storing the value itself, since the mode lives in
        // ReminderPrefs for the scene; the reload started above shows it.
        return false;
    }

    /**
     * Returns the scene's function type, or null when the provider gives no cursor or no matching
     * row; an obtained cursor is always closed.
     */
    private String readFunctionType(int id) {
        Cursor cursor = getContentResolver().query(NewSceneContract.contentUri, new String[] {"scene_fun_type"},
                "scene_id = ?", new String[] {String.valueOf(id)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Shows the app's version in the help item; called by SettingsDataLoader. */
    void showVersion(final String version) {
        // May be called from the loader's thread, so the summary is set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findPreference("prefs_about").setSummary(getString(R.string.prefs_about_summary, version));
            }
        });
    }

    /** Refreshes the notification-app count through CountSummaryObserver. */
    void requestCountRefresh() {
        // Nothing is written; the change notification on countUri alone wakes the observer
        // registered in onCreate.
        getContentResolver().notifyChange(countUri, null);
    }

    /** Reads whether this app may listen to notifications; message 2 shows it in checkPref. */
    void checkNotifyListenerSettings() {
        notifListenerState = AppUtils.checkNotificationFlag(this);
        // The flag is stored in notifListenerState and also sent boxed as the message's obj, so
        // the handler can apply it on its own thread.
        uiHandler.obtainMessage(2, Boolean.valueOf(notifListenerState)).sendToTarget();
    }

    /** The notification check cannot be set here: this points to the system's setting. */
    void showNotificationAccessDialog() {
        // Only the positive button acts; cancel has no listener and just closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.notification_access_title)
                .setMessage(R.string.notification_access_message)
                .setPositiveButton(R.string.notification_access_open, new NotificationAccessListener(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Opens the system's notification access screen. */
    static final class NotificationAccessListener implements DialogInterface.OnClickListener {
        final SettingsActivity activity;

        NotificationAccessListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The literal is the platform's action string for the notification listener settings
            // screen.
            activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }
}
