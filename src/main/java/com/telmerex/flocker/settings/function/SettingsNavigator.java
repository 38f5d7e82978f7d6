package com.telmerex.flocker.settings.function;

import android.content.Intent;
import android.util.Log;

import com.telmerex.flocker.settings.SettingsActivity;

/**
 * Opens the screen of a settings item: name is the item's preference key, value the class name
 * of its screen in the settings package.
 */
public final class SettingsNavigator {
    public static void navigate(SettingsActivity activity, String name, String value) {
        Intent intent = new Intent().setClassName(activity, "com.telmerex.flocker.settings." + value);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            Log.w("FLocker.App", name + ": no screen " + value);
            return;
        }
        activity.startActivity(intent);
    }
}
