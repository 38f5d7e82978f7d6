/*
 * Shows server-recommended apps from a local table, refreshing that table from the server when
 * online. loadApps runs on a thread pool: it may fetch and store the list through fetchApps, then
 * reads the stored rows. It then posts one runnable to the UI thread, either to show the list or
 * to explain why it is empty. The banner header is a MyImageSwitcher whose clicks go to
 * selectedApps, and its automatic switching follows the activity's resume and pause.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brilezo.lock.scene.ApiCallback;
import com.brilezo.lock.scene.ConnectivityUtils;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppItem;
import com.telmerex.flocker.common.model.BannerItem;
import com.telmerex.flocker.settings.adapter.AppListAdapter;
import com.telmerex.flocker.settings.widget.EmptyState;
import com.telmerex.flocker.settings.widget.EmptyView;
import com.telmerex.flocker.settings.widget.MyImageSwitcher;

import java.util.List;

/**
 * The recommended apps: a banner header over the list of apps the server recommends. The list is
 * fetched into the newpopapp table and shown from there; each row opens, or downloads, its app.
 */
public class PopAppScreenActivity extends BaseActivity {
    /**
     * The list shown; it is set from the stored rows only on the first load, while adapter is
     * still null.
     */
    List<AppItem> apps;
    AppListAdapter adapter;
    ListView listView;
    MyImageSwitcher imageSwitcher;
    EmptyView emptyView;
    /**
     * The banner entries; they are null until loaded, and banner clicks do nothing meanwhile.
     */
    List<BannerItem> selectedApps;

    /**
     * The result type passed to SceneApi.fetchApps; a successful result is cast to it.
     */
    static final class AppList {
        List<AppItem> apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_local_scene_item);
        listView = (ListView) findViewById(R.id.listview);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new PopAppRetryClickListener(this));
        // The empty view shows the loading or error state whenever the list has no rows, and
        // tapping it retries.
        listView.setEmptyView(emptyView);

        View header = getLayoutInflater().inflate(R.layout.banner_header, null);
        imageSwitcher = (MyImageSwitcher) header.findViewById(R.id.banner_switcher);
        // The banner stays hidden until there are entries to show.
        imageSwitcher.setVisibility(View.GONE);
        imageSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner list is replaced when it loads, so the click goes to the current one.
                if (selectedApps != null) {
                    new PopAppDetailClickListener(PopAppScreenActivity.this, selectedApps).onClick(v);
                }
            }
        });
        imageSwitcher.setSwitchListener(new PopAppSwitcherListener(this));
        imageSwitcher.setAnimations(R.anim.banner_in, R.anim.banner_out);
        // The header is added before any adapter is set, which older list views require.
        listView.addHeaderView(header);

        // Banner previews and the app list load independently of each other.
        new PreviewLoadTask(this).execute();
        loadApps();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switching runs only while the activity is in the foreground.
        imageSwitcher.startSwitching();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageSwitcher.stopSwitching();
    }

    void showState(EmptyState state) {
        emptyView.setState(state);
    }

    /**
     * Off the UI thread: stores the server's apps (when online), then shows the stored ones, or
     * the state that explains an empty list.
     */
    void loadApps() {
        BackgroundTask.executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                boolean online = ConnectivityUtils.isNetworkAvailable(PopAppScreenActivity.this);
                // This short-circuits: no fetch is attempted offline, and fetched is then false.
                boolean fetched = online && fetchApps();
                // Stored rows take precedence over any error, so rows from an earlier fetch are
                // shown even when offline or when this fetch failed.
                List<AppItem> stored = AppDao.getAllApps(PopAppScreenActivity.this);
                if (stored != null && !stored.isEmpty()) {
                    // Once an adapter exists, the shown list is left as it is, so a later load
                    // does not replace it here.
                    if (adapter == null) {
                        apps = stored;
                    }
                    runOnUiThread(new PopAppAdapterRunnable(PopAppScreenActivity.this));
                    new LoadAppIconsTask(PopAppScreenActivity.this).execute();
                } else if (!online) {
                    runOnUiThread(new PopAppNetworkErrorRunnable(PopAppScreenActivity.this));
                } else if (!fetched) {
                    runOnUiThread(new PopAppServerErrorRunnable(PopAppScreenActivity.this));
                } else {
                    runOnUiThread(new PopAppNoDataRunnable(PopAppScreenActivity.this));
                }
            }
        });
    }

    /** Fetches the recommended apps into the newpopapp table; false when that failed. */
    boolean fetchApps() {
        // A one-element array lets the anonymous callback hand back its result.
        final AppList[] fetched = new AppList[1];
        SceneApi.fetchApps(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                fetched[0] = (AppList) result;
            }

            // Failure and error leave fetched[0] null, so the method returns false.
            @Override
            public void onFailure(Object result) {
            }

            @Override
            public void onError(Exception error) {
            }
        }, AppList.class);
        // Only a result delivered before SceneApi.fetchApps returns is seen here. Both writes must
        // succeed, and updateApps runs only after insertOrMarkApps returns true.
        return fetched[0] != null && fetched[0].apps != null
                && AppDao.insertOrMarkApps(this, fetched[0].apps) && AppDao.updateApps(this, fetched[0].apps);
    }
}
