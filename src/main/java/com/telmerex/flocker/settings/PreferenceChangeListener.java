/*
 * Intercepts changes to a preference by showing the notification-access dialog and setting
 * OAuthManager state 8. Returning false rejects the change, so the preference keeps its old value.
 */
package com.telmerex.flocker.settings;

import android.preference.Preference;

import com.brilezo.lock.auth.OAuthManager;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity activity;

    PreferenceChangeListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        activity.showNotificationAccessDialog();
        OAuthManager.getInstance().setState(8);
        return false;
    }
}
