/*
 * Toggles the password entry on LockscreenActivity. With show set, it dismisses the activity's
 * dialog, reveals the input box, prefills the stored alias, focuses the field and posts message
 * 10000 after 50 ms. Otherwise it shows the dialog, hides the box, clears focus and closes the
 * soft keyboard.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilezo.lock.prefs.DiyRms;
import com.telmerex.flocker.R;

final class ShowHideRunnable implements Runnable {

    private final LockscreenActivity activity;

    private final boolean show;

    ShowHideRunnable(LockscreenActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    @Override
    public final void run() {
        try {
            if (show) {
                try {
                    activity.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                View inputBox = activity.findViewById(R.id.input_box);
                // Only a hidden box is prefilled, so a box already on screen keeps what the user
                // typed.
                if (inputBox != null && !inputBox.isShown()) {
                    inputBox.setVisibility(View.VISIBLE);

                    DiyRms rms = new DiyRms();
                    String alias = rms.getAlias();
                    // The DiyRms store is released right after reading the alias.
                    rms.release();
                    if (!TextUtils.isEmpty(alias)) {
                        activity.passwordInput.setText(alias);
                        // Selecting all makes the first keystroke replace the prefilled alias.
                        activity.passwordInput.selectAll();
                    }
                }
                activity.passwordInput.setFocusable(true);
                activity.passwordInput.setFocusableInTouchMode(true);
                activity.passwordInput.requestFocus();
                activity.handler.sendEmptyMessageDelayed(10000, 50L);

            } else {
                try {
                    activity.dialog.show();
                } catch (Exception e) {
                }

                View inputBox = activity.findViewById(R.id.input_box);
                // This branch has no null check; a missing box throws and is logged by the outer
                // catch.
                if (inputBox.isShown()) {
                    inputBox.setVisibility(View.GONE);

                    // Focus is cleared before the keyboard is hidden, using the field's window
                    // token.
                    activity.passwordInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.passwordInput.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
