/*
 * Does the main screen's startup work on a background thread in a fixed order. It migrates the old
 * preference file when needed, initialises resources, lowers its own priority, enables the
 * lock-screen receiver and prepares the environment. Next it resets download records after an
 * update, counts launches and sends an outdated one-key lock plugin to its uninstall screen. Last
 * it syncs scene files and starts the scene copy service. Any exception is printed and swallowed,
 * and the remaining steps are skipped.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.brilezo.lock.download2.LockPrefs;
import com.brilezo.lock.data.SceneFiles;
import com.brilezo.lock.device.ComponentToggler;
import com.brilezo.lock.device.DeviceUtils;
import com.brilezo.lock.loader.ResourceLoader;
import com.brilezo.lock.prefs.DownloadRecord;
import com.brilezo.lock.prefs.StatisticRms;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.CachedPreferences;

import java.io.File;

/**
 * 启动初始化后台任务.
 */
final class StartupThread extends Thread {

    final MainActivity activity;

    public StartupThread(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Stays at Integer.MAX_VALUE if the package lookup fails, which makes versionCode <=
            // 3030 false and skips migration.
            int versionCode = Integer.MAX_VALUE;
            String packageName = this.activity.getPackageName();
            try {
                versionCode = this.activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // nothing to do
            }
            File oldSharedPreferences = new File("/data/data/" + packageName
                    + "/shared_prefs/qigm_lock@v02.xml");

            // 旧版本的配置文件存在且新配置文件不存在时进行迁移
            if (oldSharedPreferences.exists()) {
                File newSharedPreferences = new File("/data/data/" + packageName
                        + "/shared_prefs/" + packageName + "_preferences.xml");
                // Migrates only when the default preference file is absent and the installed
                // version code is at most 3030; e.g. 3030 migrates and 3031 does not.
                if (!newSharedPreferences.exists() && versionCode <= 3030) {
                    this.activity.migrateOldPreferences();
                }
            }

            ResourceLoader.init();
            // Set after ResourceLoader.init, so that call runs at the thread's starting priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            ComponentToggler.enable(this.activity.getApplicationContext(),
                    "com.telmerex.flocker.lockscreen.LockscreenReceiver");
            MainActivity.prepareEnvironment();

            DownloadRecord dr = new DownloadRecord(this.activity.getApplicationContext());
            String recordString = "" + dr.getVersionCode(100);
            // Both codes become strings so they can be compared with equals.
            String versionString = "" + DeviceUtils.getVersionCode(this.activity.getApplicationContext());
            // A record matching the installed version and marked updated is cleared, first run is
            // set again and key 201 is set false; e.g. a recorded 12 with 12 installed takes this
            // branch.
            if (recordString.equals(versionString) && dr.isUpdated()) {
                dr.setDownloaded(false);
                dr.setUpdated(false);
                dr.release();

                SharedPreferences sp = CachedPreferences.getSystemPreferences(this.activity
                        .getApplicationContext());
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("prefs_first_run", true);
                ed.commit();

                LockPrefs lp = new LockPrefs(this.activity.getApplicationContext());
                lp.putBoolean(201, false);
                lp.commit();
            } else {
                // Otherwise key 201 is set false only if the scene data folder exists on external
                // storage without the file for scene 179.
                if (AppUtils.isExternalStorageAvailable()) {
                    File dir = AppUtils.getExternalDir("/DockLock_Full/SceneData/");
                    if (dir.exists()) {
                        File scene179 = new File(dir, SceneFiles.getFileName(179L));
                        if (!scene179.exists()) {
                            LockPrefs lp = new LockPrefs(this.activity.getApplicationContext());
                            lp.putBoolean(201, false);
                            lp.commit();
                        }
                    }
                }
            }

            StatisticRms statistics = new StatisticRms(this.activity.getApplicationContext());
            statistics.setLaunchCount(statistics.getLaunchCount() + 1);
            // True only on the launch that takes the count from 0 to 1.
            boolean firstLaunch = statistics.getLaunchCount() == 1;
            statistics.release();

            PackageInfo oneLockInfo = DeviceUtils.getPackageInfo(this.activity.getApplicationContext(), "com.brilezo.dockonelock");
            // An installed plugin with a version code below 7, e.g. 6, counts as outdated; a
            // missing plugin gives null and is skipped.
            if (oneLockInfo != null && 7 > oneLockInfo.versionCode) {
                this.activity.onOutdatedOneLockFound();

                if (AppUtils.isExternalStorageAvailable()) {
                    File downloadDir = AppUtils.getExternalDir("/DockLock_Full/Down/");
                    File oneLockApk = new File(downloadDir, "onelock.apk");
                    // Removes the earlier copied plugin package from the download folder.
                    if (oneLockApk.exists()) {
                        oneLockApk.delete();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setComponent(new ComponentName("com.brilezo.dockonelock",
                        "com.brilezo.dockonelock.UnInstallActivity"));
                this.activity.startActivity(intent);
            }
            // Runs before the copy service starts; sceneType 3 and the first-launch flag are
            // passed to that service.
            SceneFiles.sync();
            // Installs the bundled scenes, or brings them up to date.
            this.activity.startService(new Intent(this.activity, CopySceneService.class)
                    .putExtra("sceneType", 3).putExtra("firstrun", firstLaunch));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
