/*
 * Invisible dialog placed over an activity: zero size, no dim, bottom gravity and not cancelable.
 * It forwards key, trackball and focus events back to that activity.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

public final class TransparentDialog extends Dialog {
    
    private Activity activity = null;
    
    public TransparentDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;

        // TYPE_SYSTEM_ALERT places the window above ordinary application windows; Android requires
        // the system-alert-window permission for this type.
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.dimAmount = 0.0f;
        p.width = 0;
        p.height = 0;
        p.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(p);
        // FLAG_NOT_TOUCH_MODAL lets touches outside this zero-size window reach the windows behind
        // it.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xffffff);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to the activity, so its key handling keeps working while the dialog holds
        // focus.
        return this.activity.dispatchKeyEvent(event);
    } 
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return this.activity.onTrackballEvent(event);
    }      
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.activity.onWindowFocusChanged(hasFocus);
    }
    
}
