/*
 * Keeps the notification-count preference summary in step with
 * CachedPreferences.getNotificationAppNumber. Before API 16 the no-URI callback compares against
 * the last shown count and rewrites the summary only when it changed. From API 16 it forwards to
 * the URI overload, which rewrites the summary when the URI equals the activity's countUri.
 */
package com.telmerex.flocker.settings;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;

final class CountSummaryObserver extends ContentObserver {

    final SettingsActivity activity;
    /**
     * Used only on the pre-16 path and starts at 0, so a first count of 0 leaves the summary
     * untouched.
     */
    private int lastCount;
    private boolean pendingChange;

    CountSummaryObserver(SettingsActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (Build.VERSION.SDK_INT >= 16) {
            onChange(selfChange, null);
        } else {
            if (lastCount != CachedPreferences.getNotificationAppNumber(activity)) {
                lastCount = CachedPreferences.getNotificationAppNumber(activity);
                String summary = activity.getString(R.string.smart_notification_summary);
                if (lastCount != 0) {
                    // Every "0" in the template is replaced. For example, a count of 7 turns "0
                    // apps" into "7 apps", and a count of 0 keeps the template as is.
                    summary = summary.replace("0", String.valueOf(lastCount));
                }
                activity.countPref.setSummary(summary);
            }
        }
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        // A change on countUri refreshes the summary.
        if (activity.countUri.equals(uri)) {
            // Calls forwarded from the overload above pass null, which never equals countUri, so
            // they change nothing.
            pendingChange = true;
        }
        if (pendingChange) {
            pendingChange = false;
            String summary = activity.getString(R.string.smart_notification_summary);
            int count = CachedPreferences.getNotificationAppNumber(activity);
            if (count != 0) {
                summary = summary.replace("0", String.valueOf(count));
            }
            activity.countPref.setSummary(summary);
        }
    }
}
