/*
 * Turns one of this app's own components on or off through the package manager; enable and disable
 * both go through setState, which names the component by this app's package and the given class
 * name.
 */
package com.brilezo.lock.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Enables or disables one of this app's components by class name.
 */
public final class ComponentToggler {

    private ComponentToggler() {
    }

    public static void enable(Context context, String className) {
        setState(context, className, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context, String className) {
        setState(context, className, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setState(Context context, String className, int state) {
        // DONT_KILL_APP keeps the app's process running when the setting changes.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context.getPackageName(), className), state,
                PackageManager.DONT_KILL_APP);
    }
}
