/*
 * Flips the side function on or off with each click. It persists the new value under
 * prefs_sidefunction_enabled, updates the status label to match, and broadcasts a function-change
 * intent.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.view.View;

import com.telmerex.flocker.R;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.CachedPreferences;

final class SideFunctionToggleListener implements View.OnClickListener {
    final FunctionChoiceSettingActivity activity;

    SideFunctionToggleListener(FunctionChoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.sideFunctionEnabled = !activity.sideFunctionEnabled;
        // commit writes synchronously, so the new value is already stored when the broadcast below
        // goes out.
        CachedPreferences.getSystemPreferences(FLockerApp.appContext).edit().putBoolean("prefs_sidefunction_enabled", activity.sideFunctionEnabled)
                .commit();
        activity.statusText.setText(activity.getString(activity.sideFunctionEnabled ? R.string.side_function_on : R.string.side_function_off));
        Intent intent = new Intent("com.brilezo.lock.function.change");
        activity.sendBroadcast(intent);
    }
}
