/*
 * Applies settings values to preferences. what 1 fills summaries from the Bundle built by
 * SettingsDataLoader, and what 2 sets checkPref from a Boolean in msg.obj and asks for a count
 * refresh. what 3 syncs switchPref with CachedPreferences.isFlockerEnabled. An exception is
 * printed and skips the rest of that message's updates.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.widget.MyListPreference;

final class SettingsMessageHandler extends Handler {

    final SettingsActivity activity;

    SettingsMessageHandler(SettingsActivity activity) {
        // The no-argument Handler constructor binds to the current thread's Looper, so this must
        // be built on the thread that should apply the updates.
        super();
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // The preference must exist in the screen, or setSummary throws and the catch
                    // skips all later updates.
                    Preference weatherPreference = activity.findPreference("prefs_city_name");
                    String cityname = bundle.getString("cityname");
                    // A null or empty city gives the empty_city summary. Otherwise the name is
                    // appended to the current_city_str text.
                    if (TextUtils.isEmpty(cityname)) {
                        weatherPreference.setSummary(activity.getString(R.string.empty_city));
                    } else {
                        weatherPreference.setSummary(activity.getString(R.string.current_city_str) + cityname);
                    }
                    if (null != activity.deskSpritePref) {
                        boolean enabled = bundle.getBoolean("desksprite");
                        activity.deskSpritePref.setSummary(activity.getString(enabled?R.string.pref_desk_sprite_on_summary:R.string.pref_desk_sprite_off_summary));
                    }
                    if (null != activity.codePref) {
                        String code = bundle.getString("code");
                        // A null or empty code gives the default summary.
                        activity.codePref.setSummary(activity.getString(TextUtils.isEmpty(code) ? R.string.prefs_code_summary_default : R.string.prefs_code_summary));
                    }
                    if ("2".equals(activity.imageChangeMode)) {
                        MyListPreference modePref = (MyListPreference) activity.findPreference("prefs_imagechange_list");
                        // mSelectItem is present only if imageChangeMode was "2" when the bundle
                        // was built; a missing key reads as 0.
                        modePref.setSelectedItem(bundle.getInt("mSelectItem"));
                        modePref.setSummary(activity.getString(R.string.type_summary_tpl) + modePref.getSelectedText());
                    }
                    if (null != activity.listPref) {
                        // This summary comes from the preference's current selection, not from the
                        // bundle.
                        activity.listPref.setSummary(activity.listPref.getSelectedText());
                    }
                    if (null != activity.switchPref) {
                        activity.switchPref.setChecked(CachedPreferences.isFlockerEnabled());
                    }
                }
            } else if (msg.what == 2) {
                if (null != activity.checkPref) {
                    // msg.obj must be a Boolean; null throws on unboxing and is caught below.
                    activity.checkPref.setChecked((Boolean) msg.obj);
                    activity.requestCountRefresh();
                }
            } else if (msg.what == 3) {
                if (null != activity.switchPref) {
                    activity.switchPref.setChecked(CachedPreferences.isFlockerEnabled());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
