/*
 * Flips the side-app setting on each click, saves it to preferences, updates the state label to
 * match and broadcasts a fast-app change action.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;

/**
 * 侧边应用开关的点击侦听器，切换后保存设置并通过广播通知.
 */
final class SideAppToggleListener implements View.OnClickListener {

    final LauncherAppSettingActivity activity;

    SideAppToggleListener(LauncherAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.sideAppEnabled = !this.activity.sideAppEnabled;
        SharedPreferences sp = CachedPreferences.getDatabasePreferences(this.activity);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("prefs_sideapp_enabled", this.activity.sideAppEnabled);
        // commit writes synchronously before the broadcast below, so a receiver that reads the
        // preference sees the new value.
        ed.commit();
        this.activity.sideAppStateText.setText(this.activity.getString(this.activity.sideAppEnabled ?
                R.string.one_key_unlock : R.string.one_key_not_unlock));
        this.activity.sendBroadcast(new Intent("com.brilezo.lock.fastapp.change"));
    }
}
