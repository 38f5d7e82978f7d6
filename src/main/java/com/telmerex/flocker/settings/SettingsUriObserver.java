/*
 * Reacts to content changes by calling activity.checkNotifyListenerSettings. Before API 16 it runs
 * the check only when the activity's notifListenerState differs from
 * CachedPreferences.isNotificationListenerEnabled. From API 16 the URI overload runs it when the
 * URI equals watchedUri.
 */
package com.telmerex.flocker.settings;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.telmerex.flocker.common.CachedPreferences;

final class SettingsUriObserver extends ContentObserver {

    final SettingsActivity activity;
    private boolean pendingChange;

    SettingsUriObserver(SettingsActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (Build.VERSION.SDK_INT >= 16) {
            onChange(selfChange, null);
        } else {
            if (activity.notifListenerState != CachedPreferences.isNotificationListenerEnabled(activity)) {
                activity.checkNotifyListenerSettings();
            }
        }
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // A change on watchedUri runs the check.
        if (activity.watchedUri.equals(uri)) {
            // The null URI passed by the forwarding overload never equals watchedUri.
            pendingChange = true;
        }
        if (pendingChange) {
            pendingChange = false;
            activity.checkNotifyListenerSettings();
        }
    }
}
