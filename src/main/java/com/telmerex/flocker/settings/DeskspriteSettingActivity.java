package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;

import com.brilezo.lock.auth.OAuthManager;
import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.settings.widget.MyListPreference;

/**
 * Settings screen for the desk sprite. Each change updates a summary and informs other components
 * by broadcast or by starting or stopping the service.
 */
public class DeskspriteSettingActivity extends BasePreferenceActivity {
	@Override
	protected final int getPreferenceResId() {
		c=R.xml.prefs_sprite;
		return c;
	}

	@Override
	protected final void onPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
		if(key.equals("prefs_desksprite_choice_list")) {
			MyListPreference mycfg = (MyListPreference)findPreference("prefs_desksprite_choice_list");
			CharSequence chars = mycfg.getEntry();
			String value = mycfg.getValue();
			mycfg.setSummary(getString(R.string.prefs_desksprite_chooseicon_now)+chars);
			Intent i_spriteicon_change = new Intent("com.brilezo.lock.fastsprite.change");
			// The list values must be numeric strings, or parseInt throws here.
			i_spriteicon_change.putExtra("spriteid", Integer.parseInt(value));
			sendBroadcast(i_spriteicon_change);
		}else if(key.equals("prefs_desksprite_showtype_list")) {
			MyListPreference mycfg = (MyListPreference)findPreference("prefs_desksprite_showtype_list");
			CharSequence chars = mycfg.getEntry();
			mycfg.setSummary(chars);
			String condition = sharedPreferences.getString(key, "1");
			Intent i_spriteshow_setting_change = new Intent("com.brilezo.lock.fastsprite.setting.change");
			// "show" is true only when the stored value is "1"; a missing key counts as "1".
			i_spriteshow_setting_change.putExtra("show", "1".equals(condition));
			sendBroadcast(i_spriteshow_setting_change);
		}else if(key.equals("prefs_desksprite_enabled")) {
			boolean convert = sharedPreferences.getBoolean(key, false);
			if(convert) {
				Intent intent = new Intent(getApplicationContext(), FastAppService.class);
				intent.putExtra("open", String.valueOf(convert));
				startService(intent);
			}else {
				stopService(new Intent(getApplicationContext(), FastAppService.class));
			}
			
			// The sync runs after both enabling and disabling.
			OAuthManager.getInstance();
			OAuthManager.sync();
		}
	}
	@Override
    public void onResume() {
		super.onResume();
		// Every "0" in the summary string is replaced by the count. For example, with 5 apps, "0
		// apps" becomes "5 apps", and any other "0" in the text changes too.
		findPreference("prefs_select_launcherapp").setSummary(getString(R.string.prefs_desksprite_select_launcherapp_summary).replace("0", "" + FastAppDao.countPositioned(this)));
		MyListPreference mycfg = (MyListPreference)findPreference("prefs_desksprite_choice_list");
		CharSequence chars = mycfg.getEntry();
		mycfg.setSummary(getString(R.string.prefs_desksprite_chooseicon_now)+chars);
		MyListPreference mydisplaytype = (MyListPreference)findPreference("prefs_desksprite_showtype_list");
		CharSequence condition = mydisplaytype.getEntry();
		mydisplaytype.setSummary(condition);
	}
}
