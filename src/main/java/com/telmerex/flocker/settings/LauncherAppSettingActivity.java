/*
 * Fills apps with a background task, then pages through them with the previous and next buttons.
 * loadApps marks each launchable app as selected when a positioned fast-app row has the same
 * package and class. A tap flips the app, re-reads the rows and adds or drops it. It then writes
 * every row back with its new position, so after each tap the positioned rows are numbered 1..n in
 * list order.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.common.data.FastAppItem;
import com.telmerex.flocker.settings.model.ActivityItem;
import com.telmerex.flocker.settings.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Side apps: the launchable apps, 16 a page in grids of 4 columns. A tap selects or drops an app,
 * saved at once as the positioned rows of the fast-app table; the state text turns the side apps
 * on or off.
 */
public class LauncherAppSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    final List<AppItem> apps = new ArrayList<AppItem>();
    /**
     * Pages are counted from 1, as showPage and the indicator use them.
     */
    int pageCount;
    int currentPage;
    ViewGroup pageContainer;
    TextView pageIndicatorText;
    boolean sideAppEnabled;
    TextView sideAppStateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_pages);
        pageContainer = (ViewGroup) findViewById(R.id.page_container);
        pageIndicatorText = (TextView) findViewById(R.id.page_indicator);
        sideAppStateText = (TextView) findViewById(R.id.summary_text);
        sideAppEnabled = CachedPreferences.getDatabasePreferences(this).getBoolean("prefs_sideapp_enabled", false);
        sideAppStateText.setText(sideAppEnabled ? R.string.one_key_unlock : R.string.one_key_not_unlock);
        sideAppStateText.setOnClickListener(new SideAppToggleListener(this));
        findViewById(R.id.page_prev).setOnClickListener(this);
        findViewById(R.id.page_next).setOnClickListener(this);
        new LauncherAppLoadTask(this).execute();
    }

    /**
     * Reads the table once and checks each app against it by package and class.
     */
    List<AppItem> loadApps() {
        PackageManager pm = getPackageManager();
        List<FastAppItem> saved = FastAppDao.getPositionedItems(this);
        List<AppItem> list = new ArrayList<AppItem>();
        for (ResolveInfo info : AppManagerScreenActivity.queryActivities(pm, Intent.CATEGORY_LAUNCHER)) {
            AppItem item = AppManagerScreenActivity.describe(new AppItem(), info, pm);
            item.setSelected(indexOf(saved, item) >= 0);
            list.add(item);
        }
        return list;
    }

    /**
     * Returns the index of the row with the same package and class, or -1 when none matches; the
     * label plays no part.
     */
    private static int indexOf(List<FastAppItem> rows, ActivityItem item) {
        for (int i = 0; i < rows.size(); i++) {
            if (item.getPackageName().equals(rows.get(i).getPackageName())
                    && item.getClassName().equals(rows.get(i).getClassName())) {
                return i;
            }
        }
        return -1;
    }

    void onLoadingCancelled() {
        apps.clear();
    }

    void updatePageIndicator() {
        // Shows, for example, "2/5" for page 2 of 5.
        pageIndicatorText.setText(currentPage + "/" + pageCount);
    }

    /** Shows the page, counted from 1. */
    void showPage(int page) {
        currentPage = page;
        ((ViewFlipper) pageContainer).setDisplayedChild(page - 1);
        updatePageIndicator();
    }

    @Override
    public void onClick(View v) {
        // Any view other than next steps back; from page 1 that gives 0, which the check below
        // ignores.
        int page = currentPage + (v.getId() == R.id.page_next ? 1 : -1);
        if (page >= 1 && page <= pageCount) {
            showPage(page);
        }
    }

    /** Selects or drops the app; the selected ones keep their order, numbered from 1. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppItem item = (AppItem) parent.getItemAtPosition(position);
        item.setSelected(!item.isSelected());
        List<FastAppItem> saved = FastAppDao.getPositionedItems(this);
        int index = indexOf(saved, item);
        // An app already in the table gets no second row; the list is only renumbered.
        if (item.isSelected() && index < 0) {
            FastAppItem row = new FastAppItem();
            row.setPackageName(item.getPackageName());
            row.setClassName(item.getClassName());
            row.setName(item.getLabel().toString());
            saved.add(row);
        } else if (!item.isSelected() && index >= 0) {
            FastAppItem row = saved.remove(index);
            // The dropped row stays in the table with position 0, outside the numbered order.
            row.setAppPosition(0);
            FastAppDao.updateItem(this, row);
        }
        // Renumbers from 1: with A, B, C and B dropped, A becomes 1 and C becomes 2.
        for (int i = 0; i < saved.size(); i++) {
            FastAppItem row = saved.get(i);
            row.setAppPosition(i + 1);
            // The new row appended above is inserted here; the others are updated.
            if (FastAppDao.itemExists(this, row)) {
                FastAppDao.updateItem(this, row);
            } else {
                FastAppDao.insertItem(this, row);
            }
        }
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
