/*
 * Service callback that forwards each string message to the activity's handlePrefsMessage.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.lockscreen.PrefsServiceCallback;

final class SettingStringCallback extends PrefsServiceCallback {

	final BaseSettingActivity activity;

	SettingStringCallback(BaseSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onMessage(String s) {
		activity.handlePrefsMessage(s);
	}
}
