package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.ActivityListAdapter;
import com.telmerex.flocker.settings.model.ActivityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Home key: the home key reaches the helper home app, which opens the home app chosen here. While
 * another home app is the system's default, the helper gets no home key: a dialog offers that
 * app's details, where its default is cleared. Otherwise a dialog lists the other home apps, and
 * the chosen one is saved and sent to the helper.
 */
public class HomeKeySettingActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    static final String HELPER_PACKAGE = "com.telmerex.flocker.home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo current = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        String currentPackage = current == null ? "android" : current.activityInfo.packageName;
        if (!"android".equals(currentPackage) && !HELPER_PACKAGE.equals(currentPackage)) {
            new AlertDialog.Builder(this).setTitle(R.string.home_key_title)
                    .setMessage(getString(R.string.home_key_default_message, current.loadLabel(pm)))
                    .setPositiveButton(R.string.home_key_details, new HomeKeyPackageListener(this, currentPackage))
                    .setNegativeButton(android.R.string.cancel, new HomeKeyPackageListener(this, currentPackage))
                    .setOnDismissListener(this).show();
            return;
        }
        List<ActivityItem> items = new ArrayList<ActivityItem>();
        for (ResolveInfo info : AppManagerScreenActivity.queryActivities(pm, Intent.CATEGORY_HOME)) {
            if (!HELPER_PACKAGE.equals(info.activityInfo.packageName)) {
                items.add(AppManagerScreenActivity.describe(new ActivityItem(), info, pm));
            }
        }
        String[] classNames = new String[items.size()];
        String[] packageNames = new String[items.size()];
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            classNames[i] = items.get(i).getClassName();
            packageNames[i] = items.get(i).getPackageName();
            labels[i] = items.get(i).getLabel().toString();
        }
        new AlertDialog.Builder(this).setTitle(R.string.home_key_title)
                .setAdapter(new ActivityListAdapter(this, items),
                        new HomeKeySelectListener(this, classNames, packageNames, labels))
                .setOnDismissListener(this).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
