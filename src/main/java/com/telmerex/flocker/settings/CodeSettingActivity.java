package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.function.DialogUtils;

/**
 * Sets the lock code: it is typed once, then typed again to check it; only a matching second
 * entry is stored (prefs_code_setting) and turns the number code on.
 */
@SuppressWarnings("deprecation")
public class CodeSettingActivity extends PreferenceActivity {
    EditTextPreference firstPref;
    EditTextPreference secondPref;
    /** The first entry, waiting for its check. */
    String firstCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code_setting);
        addPreferencesFromResource(R.xml.prefs_code);
        firstPref = (EditTextPreference) findPreference("prefs_code_first");
        secondPref = (EditTextPreference) findPreference("prefs_code_second");
        firstPref.setOnPreferenceChangeListener(new FirstCodeChangeListener(this));
        secondPref.setOnPreferenceChangeListener(new SecondCodeChangeListener(this));
        secondPref.setEnabled(false);
        findViewById(R.id.code_finish).setOnClickListener(new CodeFinishClickListener(this));
    }

    /** The first entry was typed: keep it and ask for the check. */
    static void acceptFirstCode(CodeSettingActivity activity) {
        String code = activity.firstPref.getEditText().getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            DialogUtils.showToast(activity, R.string.code_empty);
            return;
        }
        activity.firstCode = code;
        activity.firstPref.setSummary(R.string.code_first_done);
        activity.secondPref.setEnabled(true);
    }

    /** The check was typed: store the code when it matches the first entry. */
    static void saveMatchingCode(CodeSettingActivity activity) {
        String code = activity.secondPref.getEditText().getText().toString().trim();
        if (activity.firstCode == null || !activity.firstCode.equals(code)) {
            DialogUtils.showToast(activity, R.string.code_mismatch);
            return;
        }
        CachedPreferences.getSystemPreferences(activity).edit().putString("prefs_code_setting", code)
                .putBoolean("prefs_numbercode_enabled", true).commit();
        DialogUtils.showToast(activity, R.string.code_saved);
        activity.finish();
    }
}
