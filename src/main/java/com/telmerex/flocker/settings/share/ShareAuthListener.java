package com.telmerex.flocker.settings.share;

/**
 * Told how a share way's sign-in and share went; way is the "ShareWay" of the helper.
 */
public interface ShareAuthListener extends ShareCancelListener {
    void onAuthSuccess(int way);

    void onAuthFailed(String msg);

    /** Nothing on the device can take the share. */
    void onNotAvailable();

    void onShareError(String msg);
}
