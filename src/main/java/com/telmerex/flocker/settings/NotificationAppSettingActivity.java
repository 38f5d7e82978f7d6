/*
 * Lists launchable apps on numbered pages so the user can choose which ones notify. onCreate shows
 * a loading dialog and starts a NotificationAppLoadRunnable on its own thread, and addApps turns
 * ApplicationInfo entries into AppItems. appItems holds every app across all pages in display
 * order, and selectedCount tracks how many are selected. currentPage and pageCount drive the page
 * indicator and the ViewFlipper in pageContainer. Each tap rewrites the stored selection and
 * announces it on NOTIFICATION_APPS_URI.
 */
package com.telmerex.flocker.settings;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification apps: the saved apps first, then the other launchable apps (user apps before
 * system apps), 16 a page; a tap selects or drops an app, and the selection is saved at once as
 * the comma-separated packages of prefs_notification_apps.
 */
public class NotificationAppSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * Every app of all pages, in display order; the saved selection string is built from this list
     * in the same order.
     */
    final List<AppItem> appItems = new ArrayList<AppItem>();
    /**
     * onItemClick keeps this in step, adding 1 on select and subtracting 1 on deselect, rather
     * than recounting.
     */
    int selectedCount;
    int pageCount;
    /**
     * This is 1-based; 0 means there are no pages.
     */
    int currentPage;
    Dialog progressDialog;
    ViewGroup pageContainer;
    TextView summaryText;
    TextView pageIndicatorText;
    TextView selectionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_app_pages);
        pageContainer = (ViewGroup) findViewById(R.id.page_container);
        summaryText = (TextView) findViewById(R.id.summary_text);
        pageIndicatorText = (TextView) findViewById(R.id.page_indicator);
        selectionText = (TextView) findViewById(R.id.selection_text);
        findViewById(R.id.page_prev).setOnClickListener(this);
        findViewById(R.id.page_next).setOnClickListener(this);
        // The loading dialog stays up while the app list is built on a separate thread, so the
        // package queries do not block the UI thread.
        progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.app_loading),
                getString(R.string.loading_prompt), false);
        new Thread(new NotificationAppLoadRunnable(this)).start();
    }

    /**
     * Appends one AppItem per entry, loading label and icon through the PackageManager. Items keep
     * the order of the given list, so the order of calls decides the display order.
     */
    void addApps(PackageManager pm, List<ApplicationInfo> apps) {
        for (ApplicationInfo info : apps) {
            AppItem item = new AppItem();
            item.setLabel(info.loadLabel(pm));
            item.setPackageName(info.packageName);
            item.setClassName(info.className);
            item.setIcon(info.loadIcon(pm));
            appItems.add(item);
        }
    }

    /** The first page is shown once the pages are made. */
    void initSelection() {
        // With pageCount 0 the current page stays 0; otherwise the first page is current.
        currentPage = pageCount == 0 ? 0 : 1;
    }

    void clearProgressDialog() {
        // This only drops the reference; dismissing the dialog is left to the caller.
        progressDialog = null;
    }

    @Override
    public void onClick(View v) {
        // Any button other than page_next counts as previous. Example: on page 2 of 3, next gives
        // 3 and shows flipper child 2; next again gives 4, which the range check rejects.
        int page = currentPage + (v.getId() == R.id.page_next ? 1 : -1);
        if (page >= 1 && page <= pageCount) {
            currentPage = page;
            ((ViewFlipper) pageContainer).setDisplayedChild(page - 1);
            pageIndicatorText.setText(currentPage + "/" + pageCount);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped item in place and adjusts the count, then refreshes the adapter so
        // the row redraws.
        AppItem item = (AppItem) parent.getItemAtPosition(position);
        item.setSelected(!item.isSelected());
        selectedCount += item.isSelected() ? 1 : -1;
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        // Rebuilds the whole selection from appItems, not just the tapped item. With a and c
        // selected it yields "a,c"; with none selected it yields the empty string.
        StringBuilder packages = new StringBuilder();
        for (AppItem app : appItems) {
            if (app.isSelected()) {
                packages.append(packages.length() == 0 ? "" : ",").append(app.getPackageName());
            }
        }
        // commit writes synchronously, so observers notified on the next line read the new value.
        CachedPreferences.getSystemPreferences(this).edit()
                .putString("prefs_notification_apps", packages.toString()).commit();
        getContentResolver().notifyChange(CachedPreferences.NOTIFICATION_APPS_URI, null);
        // The current count replaces "0" in the summary template. The second line says all are
        // selected only when every listed app is selected.
        summaryText.setText(getString(R.string.function_notification_summary).replace("0", "" + selectedCount));
        selectionText.setText(selectedCount == appItems.size() ? R.string.function_notification_all_selected
                : R.string.function_notification_selected);
    }
}
