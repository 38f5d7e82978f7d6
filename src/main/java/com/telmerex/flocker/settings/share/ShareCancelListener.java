package com.telmerex.flocker.settings.share;

/**
 * Told when the user backs out of a sign-in.
 */
public interface ShareCancelListener {
    void onAuthCancel();
}
