/*
 * Sets up process-wide state at start-up, with different work for each process. The process whose
 * name equals the package gets screen metrics and a memory-only bitmap cache. Any other process
 * reads the ringer mode and watches it for changes, turns the notification-listener flag off and
 * makes sure an empty private "pid" file exists. Every process then builds the shared LockManager,
 * registers a battery receiver and initialises the background-task handler. On low memory, only
 * the bitmap cache's memory is cleared.
 */
package com.telmerex.flocker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.brilezo.lock.core.LockManager;
import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.BitmapCache;
import com.telmerex.flocker.common.CacheConfig;
import com.telmerex.flocker.common.CachedPreferences;

import java.io.File;
import java.io.FileOutputStream;

public class FLockerApp extends Application {
    public static boolean debugEnabled = false;
    /**
     * Global application context.
     */
    public static Context appContext;
    public static LockManager lockManager = null;

    public static int pendingCount;
    public static int activeCount;
    public static int ringerMode;

    private String processName;
    private BitmapCache bitmapCache;

    public final BitmapCache getBitmapCache() {
        return bitmapCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        processName = AppUtils.getProcessName();

        if (getPackageName().equals(processName)) {
            AppConfig.initScreenMetrics(this, true);
            final CacheConfig cacheConfig = new CacheConfig(this, FLockerApp.class.getSimpleName());
            // maxMemory() is in bytes, and the shift by 10 turns it into kilobytes, so the cache
            // gets a quarter of the heap. For example, a 256 MB limit gives 262144 KB × 0.25 =
            // 65536.
            cacheConfig.memoryCacheSize = Math.round(0.25f * (Runtime.getRuntime().maxMemory() >>> 10));
            cacheConfig.diskCacheEnabled = false;
            bitmapCache = new BitmapCache(cacheConfig);
        } else {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            ringerMode = audioManager.getRingerMode();

            registerReceiver(new RingerModeReceiver(this), new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));

            CachedPreferences.setNotificationListenerEnabled(this, false);

            final File pidFile = new File(getFilesDir(), "pid");
            // The file is only created, never written. An existing file is left as it is, and a
            // failure to create it is logged rather than thrown.
            if (!pidFile.exists()) {
                FileOutputStream fos = null;
                try {
                    fos = openFileOutput("pid", MODE_PRIVATE);
                } catch (Throwable throwable) {
                    Log.w("FLocker.Core", "Failed to create the lock file", throwable);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception ignored) {}
                    }
                }
            }
        }

        lockManager = new LockManager(getApplicationContext());

        registerReceiver(new BatteryReceiver(this), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        BackgroundTask.initHandler();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // bitmapCache is set only in the main process, so in the other processes it stays null.
        if (bitmapCache != null) {
            bitmapCache.clearMemoryCache();
        }
    }
}
