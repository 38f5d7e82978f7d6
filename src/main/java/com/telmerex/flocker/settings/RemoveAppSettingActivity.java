/*
 * Lists user-installed apps and starts the uninstall of the one tapped. RemoveAppLoadTask fills
 * apps, the list shared with the adapter, using loadApps with the flags in loadType, and
 * resetState clears both. Returning from the uninstall screen starts a fresh load, so the list is
 * rebuilt each time.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.adapter.ActivityListAdapter;
import com.telmerex.flocker.settings.model.ActivityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Removable apps: the installed apps that are not part of the system, loaded behind a cancelable
 * dialog; a tap starts the app's uninstall, and the list reloads when it returns.
 */
public class RemoveAppSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /** The package-manager flags of the next load. */
    static int loadType;

    /**
     * Backs the adapter directly, so it is changed in place rather than replaced.
     */
    final List<ActivityItem> apps = new ArrayList<ActivityItem>();
    ActivityListAdapter adapter;
    TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_list);
        tipView = (TextView) findViewById(R.id.tip);
        ListView list = (ListView) findViewById(R.id.app_list);
        adapter = new ActivityListAdapter(this, apps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The first load starts as soon as the list is wired.
        new RemoveAppLoadTask(this).execute();
    }

    List<RemovableAppInfo> loadApps(int flags) {
        PackageManager pm = getPackageManager();
        // The list is sorted by display label before filtering, so the result comes out
        // alphabetical.
        List<ApplicationInfo> installed = pm.getInstalledApplications(flags);
        Collections.sort(installed, new ApplicationInfo.DisplayNameComparator(pm));
        List<RemovableAppInfo> list = new ArrayList<RemovableAppInfo>();
        for (ApplicationInfo info : installed) {
            // Apps flagged FLAG_SYSTEM are left out, which on Android includes updated system
            // apps.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                RemovableAppInfo app = new RemovableAppInfo();
                app.setLabel(info.loadLabel(pm));
                app.setIcon(info.loadIcon(pm));
                app.setPackageName(info.packageName);
                list.add(app);
            }
        }
        return list;
    }

    /**
     * Static so it can be reached with only an activity reference; it resets the shared flags as
     * well as this activity's list.
     */
    static void resetState(RemoveAppSettingActivity activity) {
        loadType = 0;
        activity.apps.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the position indexes apps directly. The result arrives in
        // onActivityResult under request code 1.
        startActivityForResult(new Intent(Intent.ACTION_DELETE,
                Uri.parse("package:" + apps.get(position).getPackageName())), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, so the list is rebuilt after each return from
        // the uninstall screen.
        new RemoveAppLoadTask(this).execute();
    }
}
