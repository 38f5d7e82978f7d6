/*
 * Shows whether the side functions are on, as read from the system preferences, and hands the
 * toggle button to SideFunctionToggleListener with this activity.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;

/**
 * Turns the lock screen's side functions on or off (SideFunctionToggleListener).
 */
public class FunctionChoiceSettingActivity extends BaseSettingActivity {
    /**
     * State as read at creation; false when the key has never been saved.
     */
    boolean sideFunctionEnabled;
    TextView statusText;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.function_choice_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sideFunctionEnabled = CachedPreferences.getSystemPreferences(this).getBoolean("prefs_sidefunction_enabled", false);
        statusText = (TextView) findViewById(R.id.side_function_status);
        statusText.setText(sideFunctionEnabled ? R.string.side_function_on : R.string.side_function_off);
        findViewById(R.id.side_function_toggle).setOnClickListener(new SideFunctionToggleListener(this));
    }
}
