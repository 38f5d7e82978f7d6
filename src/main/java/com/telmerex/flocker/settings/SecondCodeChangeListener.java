/*
 * Preference listener that passes any change to CodeSettingActivity.saveMatchingCode and returns
 * false, so the preference never stores the new value itself.
 */
package com.telmerex.flocker.settings;

import android.preference.Preference;

final class SecondCodeChangeListener    implements android.preference.Preference.OnPreferenceChangeListener
{

    final CodeSettingActivity activity;

    SecondCodeChangeListener(CodeSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        CodeSettingActivity.saveMatchingCode(activity);
        return false;
    }
}
