/*
 * Gathers settings values and hands them to the activity's uiHandler as a what 1 message carrying
 * a Bundle, whose keys SettingsMessageHandler reads. The city name is always added. Desk sprite,
 * code and reminder mode are added only when deskSpritePref or codePref exist, or when
 * imageChangeMode is "2". Any exception is reported, printed and finishes the activity.
 */
package com.telmerex.flocker.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;

final class SettingsDataLoader implements Runnable {

    final SettingsActivity activity;

    SettingsDataLoader(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Bundle bundle = new Bundle();
            SharedPreferences prefs = CachedPreferences.getSystemPreferences(activity);
            // A missing city becomes an empty string, which the handler shows as the empty-city
            // summary.
            bundle.putString("cityname", prefs.getString("prefs_city_name", ""));
            if (null != activity.deskSpritePref) {
                bundle.putBoolean("desksprite", CachedPreferences.isDeskSpriteEnabled());
            }
            if ("2".equals(activity.imageChangeMode)) {
                ReminderPrefs ModeRms = new ReminderPrefs(activity.getApplicationContext(), activity.sceneId);
                int selectItem = ModeRms.getMode();
                ModeRms.release();
                bundle.putInt("mSelectItem", selectItem);
            }
            // The version is passed to the activity directly rather than through the message.
            activity.showVersion(AppUtils.getAppVersion(activity));
            if (null != activity.codePref) {
                bundle.putString("code", prefs.getString("prefs_code_setting", ""));
            }
            // Without a handler the gathered bundle is dropped.
            if (activity.uiHandler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.setData(bundle);
                activity.uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            e.printStackTrace();
            activity.finish();
        }
    }
}
