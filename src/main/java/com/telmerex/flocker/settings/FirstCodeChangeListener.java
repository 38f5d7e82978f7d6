/*
 * Preference listener that hands any change to CodeSettingActivity.acceptFirstCode and returns
 * false, so the preference itself never stores the new value.
 */
package com.telmerex.flocker.settings;

import android.preference.Preference;

final class FirstCodeChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    final CodeSettingActivity activity;

    FirstCodeChangeListener(CodeSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        CodeSettingActivity.acceptFirstCode(activity);
        return false;
    }
}
