/*
 * Lists launchable apps: onCreate wires the list view to an adapter over the shared apps list and
 * starts AppManagerLoadTask; loadApps builds a fresh, label-sorted list of launcher activities
 * through queryActivities and describe, onLoadingCancelled empties apps, and a tap maps the row
 * position back into apps to open that package's details.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.settings.adapter.ActivityListAdapter;
import com.telmerex.flocker.settings.model.ActivityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * App manager: the installed apps that have a launcher entry, loaded behind a cancelable dialog;
 * a tap opens the app's system details.
 */
public class AppManagerScreenActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared with the adapter; being final, it stays the same list object whether it is cleared or
     * refilled.
     */
    final List<ActivityItem> apps = new ArrayList<ActivityItem>();
    ActivityListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_list);
        findViewById(R.id.tip).setVisibility(View.GONE);
        ListView list = (ListView) findViewById(R.id.app_list);
        adapter = new ActivityListAdapter(this, apps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        new AppManagerLoadTask(this).execute();
    }

    List<ActivityItem> loadApps() {
        List<ActivityItem> list = new ArrayList<ActivityItem>();
        // Each launcher activity becomes one item, so an app with two launcher activities appears
        // twice.
        for (ResolveInfo info : queryActivities(this.getPackageManager(), Intent.CATEGORY_LAUNCHER)) {
            list.add(describe(new ActivityItem(), info, getPackageManager()));
        }
        return list;
    }

    void onLoadingCancelled() {
        apps.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes apps directly, since the adapter is built over that list.
        AppUtils.openAppDetail(this, apps.get(position).getPackageName());
    }

    /** The activities of the main action in this category, by label. */
    static List<ResolveInfo> queryActivities(PackageManager pm, String category) {
        List<ResolveInfo> infos = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(category), 0);
        // Sorts the returned list in place, by each activity's loaded label.
        Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
        return infos;
    }

    /** Fills the item with the activity's label, icon, package and class. */
    static <T extends ActivityItem> T describe(T item, ResolveInfo info, PackageManager pm) {
        item.setLabel(info.loadLabel(pm));
        item.setIcon(info.loadIcon(pm));
        item.setPackageName(info.activityInfo.packageName);
        item.setClassName(info.activityInfo.name);
        // Returning the same item typed as T lets a subclass of ActivityItem be filled and used
        // without a cast.
        return item;
    }
}
