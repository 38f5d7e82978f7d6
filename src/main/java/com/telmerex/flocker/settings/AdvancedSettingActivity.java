/*
 * Shows the Tencent and Sina binding state as two checkboxes and handles taps on them: because the
 * click has already toggled the box, onClick sets it back, then a box that was checked (token
 * stored) opens an unbind confirmation and an unchecked one starts that service's authorization; a
 * failed sign-in shows its message as a toast.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.auth.AuthListener;
import com.telmerex.flocker.settings.auth.SinaAuthHelper;
import com.telmerex.flocker.settings.auth.TencentAuthHelper;

/**
 * The Tencent and Sina sign-ins: a box is checked while its token is stored; unchecking it asks
 * to unbind (UnbindLoginListener), checking it starts the sign-in.
 */
public class AdvancedSettingActivity extends BaseSettingActivity implements AuthListener, View.OnClickListener {
    CheckBox tencentCheckBox;
    CheckBox sinaCheckBox;
    TencentAuthHelper tencentHelper;
    SinaAuthHelper sinaHelper;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.advanced_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = CachedPreferences.getSystemPreferences(this);
        tencentCheckBox = (CheckBox) findViewById(R.id.tencent_bind);
        sinaCheckBox = (CheckBox) findViewById(R.id.sina_bind);
        // A box starts checked only when its stored token is non-empty; a missing key reads as the
        // default and so counts as unbound.
        tencentCheckBox.setChecked(!TextUtils.isEmpty(prefs.getString("tecent_token", "")));
        sinaCheckBox.setChecked(!TextUtils.isEmpty(prefs.getString("sina_token", "")));
        tencentCheckBox.setOnClickListener(this);
        sinaCheckBox.setOnClickListener(this);
        tencentHelper = new TencentAuthHelper(this, this);
        sinaHelper = new SinaAuthHelper(this, this);
    }

    @Override
    public void onClick(View view) {
        CheckBox box = (CheckBox) view;
        // Any box other than the Tencent one is handled as Sina.
        boolean tencent = box == tencentCheckBox;
        // The click has flipped the box; it keeps its old state until the user's choice is done.
        box.setChecked(!box.isChecked());
        // Example: tapping a bound Tencent box unchecks it, the line above checks it again, and so
        // this branch opens the unbind dialog.
        if (box.isChecked()) {
            // The listener is told which service to unbind, and both the confirm and the cancel
            // button report to it.
            UnbindLoginListener listener = new UnbindLoginListener(this, tencent);
            new AlertDialog.Builder(this).setMessage(R.string.unbind_login_message)
                    .setPositiveButton(R.string.unbind_login_confirm, listener)
                    .setNegativeButton(android.R.string.cancel, listener).show();
        } else if (tencent) {
            tencentHelper.authorize();
        } else {
            sinaHelper.authorize();
        }
    }

    @Override
    public void onAuthFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
