/*
 * On confirmation, unchecks the chosen account's checkbox, clears OAuthManager state, logs that
 * service out, gives the activity a new auth helper and resets the stored token fields. The dialog
 * is then dismissed.
 */
package com.telmerex.flocker.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.auth.SinaAuthHelper;
import com.telmerex.flocker.settings.auth.TencentAuthHelper;
import com.brilezo.lock.auth.OAuthManager;

/**
 * Confirms unbinding the Tencent or Sina login. Only the positive button acts; any other
 * button just dismisses.
 */
final class UnbindLoginListener implements DialogInterface.OnClickListener {
    final AdvancedSettingActivity activity;
    /**
     * Chooses the account to unbind: true means Tencent, false means Sina.
     */
    final boolean tencent;

    UnbindLoginListener(AdvancedSettingActivity activity, boolean tencent) {
        this.activity = activity;
        this.tencent = tencent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // dismiss sits inside the try, so an exception from any call before it is printed and the
        // dialog stays open.
        try {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                SharedPreferences.Editor editor;
                if (tencent) {
                    activity.tencentCheckBox.setChecked(false);
                    // clearAll runs for either service, before that service's own logout.
                    OAuthManager.clearAll();
                    OAuthManager.logoutTencent();
                    activity.tencentHelper = new TencentAuthHelper(activity, activity);
                    editor = CachedPreferences.getSystemPreferences(activity).edit();
                    // Expiry is reset to the string 0, and token and openid to empty strings,
                    // under the tecent_ keys exactly as they are spelled.
                    editor.putString("tecent_expires_in", "0");
                    editor.putString("tecent_token", "");
                    editor.putString("tecent_openid", "");
                    editor.commit();
                } else {
                    activity.sinaCheckBox.setChecked(false);
                    OAuthManager.clearAll();
                    OAuthManager.logoutSina();
                    activity.sinaHelper = new SinaAuthHelper(activity,
                            activity);
                    editor = CachedPreferences.getSystemPreferences(activity).edit();
                    // The Sina branch stores no openid, so only expiry and token are reset.
                    editor.putString("sina_expires_in", "0");
                    editor.putString("sina_token", "");
                    editor.commit();
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
