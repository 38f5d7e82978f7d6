package com.telmerex.flocker.notification;

/**
 * Holds the notification text the lock screen shows; the service clears it when the lock screen
 * finishes.
 */
public final class NotificationHelper {
    private static CharSequence content;

    private NotificationHelper() {
    }

    public static boolean isEnabled() {
        return content != null;
    }

    public static void setContent(CharSequence text) {
        content = text;
    }
}
