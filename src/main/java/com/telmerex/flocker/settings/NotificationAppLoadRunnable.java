/*
 * Builds the list of apps that can be chosen for notifications. Apps from the saved
 * comma-separated list come first, marked selected. They are followed by every other installed app
 * that has a launcher activity, with user apps passed to addApps before system apps, each in
 * display-name order. It then sets the page count, sets up the selection, posts grid building to
 * the UI thread through NotificationAppUiRunnable and closes the progress dialog. Any exception
 * closes the dialog and finishes the screen.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.brilezo.lock.device.DeviceUtils;

import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.model.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加载用于提示通知的应用程序表.
 */
final class NotificationAppLoadRunnable implements Runnable {

    final NotificationAppSettingActivity activity;

    NotificationAppLoadRunnable(NotificationAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // selectedCount first holds the number of saved names, then is reset and recounted to
            // only the names that still resolve to a package.
            this.activity.selectedCount = 0;
            String prefsApps = CachedPreferences.getNotificationApps(this.activity);
            String[] apps = null;
            if (!TextUtils.isEmpty(prefsApps)) {
                // A saved value "a,b,c" gives 3 names; if only two are still installed,
                // selectedCount ends at 2.
                apps = prefsApps.split(",");
                if (apps != null) {
                    this.activity.selectedCount = apps.length;
                }
            }

            PackageManager pm = this.activity.getPackageManager();
            if (this.activity.selectedCount != 0) {
                this.activity.selectedCount = 0;
                AppItem item = null;
                for (String app : apps) {
                    // A name with no package info, such as an uninstalled app, is skipped and not
                    // counted.
                    PackageInfo pi = DeviceUtils.getPackageInfo(this.activity, app);
                    if (pi != null) {
                        item = new AppItem();
                        item.setLabel(pi.applicationInfo.loadLabel(pm).toString());
                        item.setPackageName(pi.applicationInfo.packageName);
                        item.setClassName(pi.applicationInfo.className);
                        item.setIcon(pm.getApplicationIcon(pi.applicationInfo.packageName));
                        item.setSelected(true);
                        this.activity.appItems.add(item);
                        this.activity.selectedCount++;
                    }
                }
            }

            PackageManager packageManager = this.activity.getApplicationContext()
                    .getPackageManager();
            // GET_UNINSTALLED_PACKAGES also returns apps that were removed but kept their data.
            List<ApplicationInfo> packages = packageManager
                    .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            // Sorting before the split means userApps and systemApps both keep display-name order.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(packageManager));
            if (packages != null) {
                List<ApplicationInfo> systemApps = new ArrayList<ApplicationInfo>();
                List<ApplicationInfo> userApps = new ArrayList<ApplicationInfo>();
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

                // An app already added from the saved list is not added twice; this is a linear
                // scan of appItems for each installed app.
                for (ApplicationInfo appInfo : packages) {
                    boolean alreadyListed = false;
                    for (AppItem listedItem : this.activity.appItems) {
                        if (listedItem.getPackageName().equals(appInfo.packageName)) {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed) {
                        intent.setPackage(appInfo.packageName);
                        // setPackage narrows the MAIN/LAUNCHER query to this one package, so only
                        // apps with a launcher activity are offered.
                        List<ResolveInfo> launcherApps = pm.queryIntentActivities(intent,
                                0);
                        if (launcherApps != null && launcherApps.size() > 0) {
                            // Non-system apps and updated system apps both go with the user apps;
                            // e.g. a preinstalled app that received an update is listed among user
                            // apps.
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0
                                    || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                                userApps.add(appInfo);
                            } else {
                                systemApps.add(appInfo);
                            }
                        }
                    }
                }
                this.activity.addApps(pm, userApps);
                this.activity.addApps(pm, systemApps);
            }
            // 每页显示16个应用
            this.activity.pageCount = (this.activity.appItems.size() / 16)
                    + (this.activity.appItems.size() % 16 == 0 ? 0 : 1);

            // pageCount above rounds up, e.g. 17 items give 17/16 = 1 plus 1 for the remainder, so
            // 2 pages; the selection is then set up on the complete list.
            this.activity.initSelection();

            // Grid views are built on the UI thread; the Thread object here only serves as a
            // Runnable and is never started.
            this.activity.runOnUiThread(new Thread(new NotificationAppUiRunnable(this)));

            // Closed here in the loader, so it may go away before the posted UI work has run.
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
                this.activity.clearProgressDialog();
            }
        } catch (Exception e) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
                this.activity.clearProgressDialog();
            }
            this.activity.finish();
            e.printStackTrace();
        }
    }
}
