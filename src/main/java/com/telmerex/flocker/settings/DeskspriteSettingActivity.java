/*
 * Preference screen for the desk sprite. Changing the icon choice or the show type updates that
 * preference's summary and broadcasts the new value. The enabled switch starts or stops
 * FastAppService and then calls OAuthManager.sync. onResume refreshes the three summaries from the
 * current values.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.widget.MyListPreference;

public class DeskspriteSettingActivity extends BasePreferenceActivity {
	@Override
	protected final int getPreferenceResId() {
		// Stores the resource id in the inherited field as well as returning it.
		preferenceResId=R.xml.prefs_sprite;
		return preferenceResId;
	}

	@Override
	protected final void onPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
		if(key.equals("prefs_desksprite_choice_list")) {
			MyListPreference listPref = (MyListPreference)findPreference("prefs_desksprite_choice_list");
			CharSequence entry = listPref.getEntry();
			String value = listPref.getValue();
			listPref.setSummary(getString(R.string.prefs_desksprite_chooseicon_now)+entry);
			Intent iconChange = new Intent("com.brilezo.lock.fastsprite.change");
			// The list value is parsed as an int, so the entries for this key must be numeric.
			iconChange.putExtra("spriteid", Integer.parseInt(value));
			sendBroadcast(iconChange);
		}else if(key.equals("prefs_desksprite_showtype_list")) {
			MyListPreference listPref = (MyListPreference)findPreference("prefs_desksprite_showtype_list");
			CharSequence entry = listPref.getEntry();
			listPref.setSummary(entry);
			String showType = sharedPreferences.getString(key, "1");
			Intent showChange = new Intent("com.brilezo.lock.fastsprite.setting.change");
			// The broadcast carries true only for the value "1"; any other value, or the default,
			// gives false.
			showChange.putExtra("show", "1".equals(showType));
			sendBroadcast(showChange);
		}else if(key.equals("prefs_desksprite_enabled")) {
			boolean enabled = sharedPreferences.getBoolean(key, false);
			if(enabled) {
				Intent intent = new Intent(getApplicationContext(), FastAppService.class);
				// This branch runs only when enabled, so the open extra is always the string
				// "true".
				intent.putExtra("open", String.valueOf(enabled));
				startService(intent);
			}else {
				stopService(new Intent(getApplicationContext(), FastAppService.class));
			}
			
			OAuthManager.getInstance();
			OAuthManager.sync();
		}
	}
	@Override
    public void onResume() {
		super.onResume();
		// Every "0" character in the summary string is replaced by the count of positioned apps;
		// for example, "0 apps" with 3 positioned gives "3 apps".
		findPreference("prefs_select_launcherapp").setSummary(getString(R.string.prefs_desksprite_select_launcherapp_summary).replace("0", "" + FastAppDao.countPositioned(this)));
		MyListPreference listPref = (MyListPreference)findPreference("prefs_desksprite_choice_list");
		CharSequence entry = listPref.getEntry();
		listPref.setSummary(getString(R.string.prefs_desksprite_chooseicon_now)+entry);
		MyListPreference showTypePref = (MyListPreference)findPreference("prefs_desksprite_showtype_list");
		CharSequence showTypeEntry = showTypePref.getEntry();
		showTypePref.setSummary(showTypeEntry);
	}
}
