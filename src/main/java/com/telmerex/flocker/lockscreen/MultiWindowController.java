/*
 * Saves Samsung's two multi-window settings once, then forces both to 0 on each apply; restore
 * writes the saved pair back and rearms the save, so apply and restore must alternate for the
 * original values to come back.
 */
package com.telmerex.flocker.lockscreen;

import android.content.ContentResolver;
import android.os.Handler;
import android.provider.Settings;

/**
 * While the lock screen is on, hides Samsung's multi-window flash bar and collapses its window;
 * restore puts the saved values back.
 */
final class MultiWindowController {
    private final CoreService service;
    /**
     * True from the first apply until the next restore; while it is set, a repeated apply keeps
     * the saved values instead of reading back the zeros it wrote.
     */
    private boolean applied;
    private int flashbarShown;
    private int expanded;

    MultiWindowController(CoreService service, Handler handler) {
        this.service = service;
    }

    void apply() {
        ContentResolver resolver = service.getContentResolver();
        if (!applied) {
            flashbarShown = Settings.System.getInt(resolver, "multi_window_flashbar_shown", 0);
            expanded = Settings.System.getInt(resolver, "multi_window_expanded", 0);
            applied = true;
        }
        Settings.System.putInt(resolver, "multi_window_flashbar_shown", 0);
        Settings.System.putInt(resolver, "multi_window_expanded", 0);
    }

    void restore() {
        if (applied) {
            ContentResolver resolver = service.getContentResolver();
            Settings.System.putInt(resolver, "multi_window_flashbar_shown", flashbarShown);
            Settings.System.putInt(resolver, "multi_window_expanded", expanded);
            // Clearing the flag makes the next apply read fresh values from the settings again.
            applied = false;
        }
    }
}
