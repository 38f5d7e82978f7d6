/*
 * Runs the lock screen as a long-lived foreground service. onCreate registers screen, unlock and
 * system-dialog receivers, content observers and a CoreHandler, then either stops at once when the
 * run-stop flag is set or starts companion services and the lock controller. Most state lives in
 * static fields (instance, lockscreenOn, selfFinished, seq, saved system settings), so receivers,
 * activities and static helpers can read it without a reference; several helpers skip their work
 * while instance is null. setSelfFinished(false) turns off some system settings and persists the
 * unfinished state, setSelfFinished(true) restores them, and a daemon-flagged start relaunches an
 * unfinished lock screen. Delayed work goes through handler messages and elapsed-realtime alarms.
 */
package com.telmerex.flocker.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.controller.LockController;
import com.brilezo.lock.prefs.LockerController;
import com.brilezo.lock.service.FastAppService;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.LocationHelper;
import com.telmerex.flocker.common.SettingsFileObserver;
import com.telmerex.flocker.common.StreamGobbler;
import com.telmerex.flocker.notification.NotificationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Foreground service that keeps the lock screen state, its receivers and observers alive.
 */
public class CoreService extends Service {
    /**
     * Set first thing in onCreate and cleared in onDestroy; null means the service is not running,
     * which isStopped reports.
     */
    static CoreService instance = null;

    /**
     * isScreenOn reads this cached value only below API 7, where PowerManager is not queried.
     */
    static boolean screenOn = false;
    static boolean lockscreenOn = false;
    /**
     * Starts true, so before any lock screen run isLockscreenHidden depends on lockscreenOn alone.
     */
    static boolean selfFinished = true;
    private static boolean locked = false;
    /**
     * samsung and cyanogenMod are set once in the static block and gate the device-specific
     * setting changes in setSelfFinished.
     */
    private static boolean samsung;
    private static boolean cyanogenMod;
    private static boolean notificationFlag;
    /**
     * Sent as the "seq" extra when a delayed lock screen alarm is scheduled, so the activity
     * receives the value current at scheduling time.
     */
    static int seq = 0;
    SharedPreferences prefs;
    Handler handler;
    private SettingsFileObserver fileObserver = null;
    private ContentObserver smsObserver = null;
    private ContentObserver callLogObserver = null;
    private ContentObserver screenTimeoutObserver = null;
    private KeyguardManager.KeyguardLock keyguardLock;
    private KeyguardManager keyguardManager;
    int keyguardRefCount;
    private LockReceiverBase screenOffReceiver = new ScreenOffReceiver(this);
    private LockReceiverBase unlockReceiver = new UnlockReceiver(this);
    private LockReceiverBase screenOnReceiver = new ScreenOnReceiver(this);
    private LockReceiverBase userPresentReceiver = new UserPresentReceiver(this);
    private LockReceiverBase closeSystemDialogsReceiver = new CloseSystemDialogsReceiver(this);
    private LockReceiverBase lockActionReceiver = new LockActionReceiver(this);
    /**
     * Returned from onBind only for the start-core-service action.
     */
    private final CityProvider binder = new CityProviderImpl(this);
    private ScreenStateMonitor screenStateMonitor;
    private AlarmManager alarmManager;
    /**
     * Static, so it can outlive one service instance; setSelfFinished creates it lazily and
     * onDestroy restores and clears it.
     */
    private static MultiWindowController multiWindowController;
    /**
     * True while multi_window_enabled has been switched off by setSelfFinished(false) and still
     * has to be switched back on.
     */
    static boolean multiWindowChanged;
    private boolean firstStart = true;

    LocationHelper locationHelper;
    boolean stopRequested;
    boolean started;
    /**
     * Filled lazily by isHomeForeground; stays null after a failed load, so the next call tries
     * again.
     */
    static List<String> homePackages = null;

    static {
        // On older API levels samsung stays false, so the multi-window handling in setSelfFinished
        // never runs there.
        if (Build.VERSION.SDK_INT >= 16) {
            samsung = "samsung".equalsIgnoreCase(Build.BRAND);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection; any
                // failure leaves cyanogenMod false.
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getMethod("get", String.class);
                String propName = "ro.cm.device";
                String value = (String) getMethod.invoke(null, propName);
                // The second property is read only when the first is empty; either one being
                // non-empty sets cyanogenMod.
                if (TextUtils.isEmpty(value)) {
                    propName = "ro.aokp.device";
                    value = (String) getMethod.invoke(null, propName);
                }
                cyanogenMod = !TextUtils.isEmpty(value);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /* package */ static int savedPieControls;

    /**
     * Schedules the lock screen activity to be started after the given delay.
     */
    private void scheduleLockscreenActivity(long delay, boolean checkPhoneRunning) {
        // Elapsed time since boot matches ELAPSED_REALTIME_WAKEUP below, so wall-clock changes do
        // not shift the alarm, and it wakes the device.
        long triggerAt = SystemClock.elapsedRealtime() + delay;
        // Request code 0 and FLAG_CANCEL_CURRENT make each call replace any pending alarm for this
        // activity, so scheduleDelayedLockscreen and scheduleLockscreenPhoneCheck override each
        // other rather than stack.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, LockscreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("seq", seq).putExtra("delayed", true)
                        .putExtra("checkPhoneRunning", checkPhoneRunning),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // alarmManager is assigned in onCreate, so this can only run on a created service.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
    }

    public static void startIfEnabled(Context context) {
        // Starts only when no instance exists and the lock is enabled; the caller's class name
        // becomes the start reason.
        if (instance == null && CachedPreferences.isLockEnabled()) {
            LockerController lc = new LockerController(context);
            if (!LockerController.isRunStop()) {
                startServiceInternal(context, context.getClass().getSimpleName());
            }
            // release() runs whether or not the service was started.
            lc.release();
        }
    }

    public static void startWithReason(Context context, String reason) {
        startServiceInternal(context, reason);
    }

    /**
     * Launches the native daemon that keeps this service running.
     */
    /* package */ void startDaemon() {
        // Builds a command line such as ".../libdaemon.so com.brilezo.lock.dandelion
        // com.telmerex.flocker.lockscreen.CoreService 3 0 0 0" for user serial 0. Below API 17,
        // -10000 takes the place of the serial.
        String command = getApplicationInfo().nativeLibraryDir + "/libdaemon.so com.brilezo.lock.dandelion "
                + CoreService.class.getName() + " 3";
        String fullCommand = (Build.VERSION.SDK_INT >= 17
                ? command + " " + ((UserManager) getSystemService(USER_SERVICE))
                .getSerialNumberForUser(android.os.Process.myUserHandle()) : command + " -10000") + " 0 0";
        try {
            // The process handle is not kept; stopDaemon kills by the pid read from files/pid, not
            // through this handle.
            Process process = Runtime.getRuntime().exec(fullCommand);
            // Both output streams are drained on their own threads so the child cannot block on a
            // full pipe.
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), "ERROR", "FLocker.Core");
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), "OUTPUT", "FLocker.Core");
            errorGobbler.start();
            outputGobbler.start();
        } catch (Throwable e) {
            // Throwable is caught, so a missing library or exec failure only logs and leaves the
            // service running.
            Log.w("FLocker.Core", "Failed to start daemon", e);
        }
    }

    /* package */ void scheduleDelayedLockscreen(long delay) {
        scheduleLockscreenActivity(delay, false);
    }

    /**
     * @see #setLocked(boolean)
     */
    public static final boolean isLocked() {
        return locked;
    }

    /**
     * Only stores the flag; within this class nothing but isLocked reads it.
     */
    public static final void setLocked(boolean lock) {
        locked = lock;
    }

    public static void startWithoutReason(Context context) {
        startServiceInternal(context, null);
    }

    private static void startServiceInternal(Context context, String reason) {
        // On API 18 and later CoreServiceProxy is started first, and it gets the reason extra even
        // when it is null.
        if (Build.VERSION.SDK_INT >= 18) {
            context.startService(new Intent(context, CoreServiceProxy.class)
                    .putExtra("reason", reason));
        }

        Intent service = new Intent(context, CoreService.class);
        // The service gets "reason" only when it is non-empty, so startWithoutReason sends no
        // extra.
        if (!TextUtils.isEmpty(reason)) {
            service.putExtra("reason", reason);
        }
        context.startService(service);
    }

    public static final boolean isLockscreenOn() {
        return lockscreenOn;
    }

    public static final void setLockscreenOn(boolean on) {
        lockscreenOn = on;
        if (instance != null) {
            // Sent only while the service exists, since instance supplies both the context and the
            // package name.
            Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_ON", lockscreenOn);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME", instance.getPackageName());
            // Lets receivers in stopped packages get the state update too.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            instance.sendBroadcast(intent);
        }
    }

    public static boolean isStopped() {
        return instance == null;
    }

    public static void stopDaemon(Context context) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Example: a pid file holding "4321" gives length 4, parses to 4321 and kills that
            // process; the text has to be bare digits to parse.
            File pidFile = new File(context.getFilesDir(), "pid");
            try {
                FileInputStream fis = new FileInputStream(pidFile);
                byte[] buffer = new byte[16];
                // Reads at most 16 bytes; an empty file or non-numeric text throws inside this try
                // and is only logged, so no process is killed.
                int length = fis.read(buffer, 0, 16);
                fis.close();
                String text = (0 == length) ? "" : new String(buffer, 0, length,
                        Charset.forName("UTF-8"));
                int pid = Integer.parseInt(text);
                android.os.Process.killProcess(pid);
            } catch (Exception e) {
                Log.w("FLocker.Core", "Failed to stop daemon", e);
            }
        }
        // The service is stopped only while an instance exists, whether or not the daemon kill
        // worked.
        if (instance != null) {
            Intent intent = new Intent(context, CoreService.class);
            context.stopService(intent);
        }
    }

    public static final void setSelfFinished(boolean yes) {
        selfFinished = yes;
        // Finishing clears lockscreenOn and undoes each setting the unfinished branch below
        // changed.
        if (yes) {
            lockscreenOn = false;
            if (NotificationHelper.isEnabled()) {
                NotificationHelper.setContent(null);
            }
            if (instance != null) {
                if (multiWindowController != null) {
                    multiWindowController.restore();
                }
                // Writes 1 back only if the unfinished branch had switched multi_window_enabled
                // from 1 to 0.
                if (multiWindowChanged) {
                    Settings.System.putInt(instance.getContentResolver(), "multi_window_enabled", 1);
                    multiWindowChanged = false;
                }
                // 0 means nothing was saved. Example: pie_controls was 2, so the unfinished branch
                // saved 2 and wrote 0; here 2 is written back and the saved value reset.
                if (savedPieControls != 0) {
                    Settings.System.putInt(instance.getContentResolver(),
                            "pie_controls", savedPieControls);
                    savedPieControls = 0;
                }
            }
        } else if (instance != null) {
            if (samsung) {
                // The current state is read only while no change is recorded; otherwise a second
                // unfinished call would read the 0 written here and lose the restore.
                if (!multiWindowChanged) {
                    // Counts as a change only if multi-window is enabled and either the flashbar
                    // is shown or the window is expanded.
                    multiWindowChanged = 1 == Settings.System.getInt(instance.getContentResolver(),
                            "multi_window_enabled", 0)
                            && (1 == Settings.System.getInt(instance.getContentResolver(),
                            "multi_window_flashbar_shown", 0)
                            || 1 == Settings.System.getInt(instance.getContentResolver(),
                            "multi_window_expanded", 0));
                }
                if (multiWindowChanged) {
                    Settings.System.putInt(instance.getContentResolver(), "multi_window_enabled", 0);
                }
                if (multiWindowController == null) {
                    // Built with instance.handler, so it relies on the handler created in
                    // onCreate.
                    multiWindowController = new MultiWindowController(instance, instance.handler);
                }
                multiWindowController.apply();
            }
            if (cyanogenMod) {
                // Same guard as above: the value is captured only while nothing is saved, so
                // repeated calls keep the original.
                if (savedPieControls == 0) {
                    savedPieControls = Settings.System.getInt(instance.getContentResolver(),
                            "pie_controls", 0);
                }
                if (savedPieControls != 0) {
                    Settings.System.putInt(instance.getContentResolver(), "pie_controls", 0);
                }
            }
        }

        // commit() writes synchronously, so the flag is on disk before the broadcast and is there
        // for onStartCommand after a daemon restart.
        if (instance != null) {
            SharedPreferences prefs = instance.getSharedPreferences(
                    "lockscreen_shared_prefs", MODE_PRIVATE);
            prefs.edit().putBoolean("pref_lockscreen_self_finished",
                    yes).commit();

            // Unlike setLockscreenOn, this broadcast carries the self-finished flag instead of the
            // package name.
            Intent intent = new Intent("com.telmerex.flocker.home.UPDATE_LOCKSCREEN_STATE");
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_ON", lockscreenOn);
            intent.putExtra("com.telmerex.flocker.home.EXTRA_LOCKSCREEN_SELF_FINISHED", selfFinished);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            instance.sendBroadcast(intent);
        }
    }

    public static boolean isHomeForeground() {
        try {
            // Needs a live instance, since only SecurityException is caught here.
            ActivityManager manager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
            if (homePackages == null) {
                homePackages = loadHomePackages();
            }
            if (manager != null && homePackages != null) {
                // Only the top task is checked; its top activity's package must be in
                // homePackages.
                List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                if (tasks != null && !tasks.isEmpty()) {
                    ActivityManager.RunningTaskInfo current = tasks.get(0);
                    String packageName = current.topActivity.getPackageName();
                    return homePackages.contains(packageName);
                }
            }
        } catch (SecurityException e) {
            // nothing to do
        }
        // Also returned when task info is unavailable or the home packages could not be loaded.
        return false;
    }

    /* package */ void scheduleLockscreenPhoneCheck() {
        // Schedules the activity 800 ms out with checkPhoneRunning set to true.
        scheduleLockscreenActivity(800L, true);
    }

    public static final boolean isScreenOn() {
        if (instance != null) {
            // Below API 7 the cached screenOn field is the only source.
            if (Build.VERSION.SDK_INT >= 7) {
                final PowerManager pm = (PowerManager)(instance
                        .getSystemService(Context.POWER_SERVICE));
                return pm.isScreenOn();
            } else {
                return screenOn;
            }
        }
        return false;
    }

    public static CoreService getInstance() {
        return instance;
    }

    /**
     * True while the service runs and the screen is on.
     */
    public static boolean isActive() {
        return isScreenOn();
    }

    /**
     * Brings back a lock screen that is up or unfinished when a home app has come in front of it.
     */
    static void runLockCheck(CoreService service) {
        // Example: lockscreenOn false but selfFinished false still counts as hidden, so a home app
        // in front triggers a relaunch.
        if (isLockscreenHidden() && isHomeForeground()) {
            LockscreenActivity.launch(service);
        }
    }

    /**
     * Sends the saved city name to every registered city listener.
     */
    final void onCityChanged() {
        // An unset city name is sent as an empty string.
        String cityName = CachedPreferences.getSystemPreferences(this).getString("prefs_city_name", "");
        // beginBroadcast must be paired with finishBroadcast and cannot nest; each listener's
        // exception is caught so the rest still receive the name.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                callbacks.getBroadcastItem(i).onMessage(cityName);
            } catch (Exception e) {
                Log.w("FLocker.Core", "Failed to notify a city listener", e);
            }
        }
        callbacks.finishBroadcast();
    }

    public static final boolean isLockscreenHidden() {
        // True while the lock screen is on or a run has not finished itself; only both clear means
        // nothing is pending.
        return lockscreenOn || !selfFinished;
    }

    public static final boolean isSelfFinished() {
        return selfFinished;
    }

    public static final int getSeq() {
        return seq;
    }

    public static void postLockCheckDelayed() {
        if (instance != null && instance.handler != null) {
            // Removing first restarts the 10 s delay on each call, so only the last of several
            // rapid calls fires.
            instance.handler.removeMessages(327681);
            instance.handler.sendEmptyMessageDelayed(327681, 10000L);
        }
    }

    public static void postLockCheckNow() {
        if (instance != null && instance.handler != null) {
            // Cancels the pending delayed check so the immediate message takes its place.
            instance.handler.removeMessages(327681);
            instance.handler.sendEmptyMessageDelayed(327682, 0L);
        }
    }

    static List<String> loadHomePackages() {
        List<String> packages;

        try {
            packages = new ArrayList<String>();
            // Any failure here, including a null instance, returns null; isHomeForeground then
            // reports false and reloads on its next call.
            final PackageManager packageManager = instance.getPackageManager();

            // Get intent of launcher activity
            final Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);

            // Get all activities of launcher activity
            final List<ResolveInfo> resolveInfos = packageManager
                    .queryIntentActivities(launcherIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = instance.getApplicationInfo().packageName;
            for (ResolveInfo info : resolveInfos) {
                String pn = info.activityInfo.packageName;
                // Skip this app's own home activity
                if (packageName != null && packageName.equals(pn)) {
                    continue;
                }
                packages.add(pn);
            }
        } catch (final Exception e) {
            packages = null;
        }

        return packages;
    }

    public final void scheduleLockscreen() {
        // Coalesced through sendMessageDelayed: calls within 500 ms collapse into one message sent
        // 500 ms after the last call.
        sendMessageDelayed(196615, 500);
    }

    public final void sendMessageNow(int message) {
        // No deduplication here; each call queues another message.
        handler.sendEmptyMessage(message);
    }

    /**
     * Send an empty message with delay.
     *
     * @param message
     *            Message ID.
     */
    public final void sendMessageDelayed(int message, int delay) {
        // Drop any pending copy of the same message first.
        handler.removeMessages(message);
        handler.sendEmptyMessageDelayed(message, delay);
    }

    public final void sendMessage(int message, int delay, final Object obj) {
        // Neither path removes earlier copies of the same message, so repeated calls queue
        // repeatedly.
        if (delay == 0) {
            handler.sendMessage(Message.obtain(handler, message, obj));
        } else {
            handler.sendMessageDelayed(Message.obtain(handler, message, obj), delay);
        }
    }

    public final void sendMessageObject(int message, final Object obj) {
        sendMessage(message, 0, obj);
    }

    public final void scheduleLockCheck() {
        // Same 500 ms coalescing as scheduleLockscreen, on its own message id.
        sendMessageDelayed(196614, 500);
    }

    public final void reenableKeyguardIfNeeded(boolean force) {
        // Skipped on Config.isModel13, where onCreate never creates keyguardManager or
        // keyguardLock; otherwise it acts outside restricted input mode, or always when forced.
        if (!Config.isModel13
                && (!keyguardManager.inKeyguardRestrictedInputMode() || force)) {
            Log.i("FLocker.Core", "reenableKeyguard");
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Disable the keyguard unless it is in restricted input mode or forced.
     */
    public final void disableKeyguardIfNeeded(boolean force) {
        // Uses the same guard as reenableKeyguardIfNeeded, so both act in exactly the same cases.
        if (!Config.isModel13
                && (!keyguardManager.inKeyguardRestrictedInputMode() || force)) {
            Log.i("FLocker.Core", "disableKeyguard");
            keyguardLock.disableKeyguard();
        }
    }

    public final boolean isKeyguardRestored() {
        return keyguardRefCount == 0;
    }

    public final void removeLockTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    LockTimeoutTask timeoutTask;

    /**
     * RemoteCallbackList drops listeners whose remote process dies; kill() in onDestroy
     * unregisters the rest.
     */
    final RemoteCallbackList<CityListener> callbacks = new RemoteCallbackList<CityListener>();

    @Override
    public IBinder onBind(Intent arg0) {
        // Any other action gets null, so only this action can bind and reach the city provider.
        if ("com.telmerex.flocker.START_CORE_SERVICE".equals(arg0.getAction())) {
            return binder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else so the static helpers called during startup see a running
        // service.
        instance = this;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Register screen off receiver first

        screenOffReceiver.register();
        unlockReceiver.register();
        userPresentReceiver.register();
        closeSystemDialogsReceiver.register();
        lockActionReceiver.register();
        screenOnReceiver.register();

        notificationFlag = AppUtils.checkNotificationFlag(this);

        // The keyguard objects exist only off Config.isModel13, and the keyguard helpers check the
        // same flag before using them.
        if (!Config.isModel13) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("FLocker.Core");
        }

        Notification notification = null;
        // If the support builder throws, the platform builder is used from API 11 on, and a bare
        // Notification below that.
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            notification = builder.setPriority(Notification.PRIORITY_MIN).build();
        } catch (Throwable e) {
            Log.w("FLocker.Core", "Failed to create a notification", e);
            if (Build.VERSION.SDK_INT >= 11) {
                Notification.Builder builder = new Notification.Builder(this);
                notification = builder.setPriority(Notification.PRIORITY_MIN).build();
            } else {
                notification = new Notification();
                notification.priority = Notification.PRIORITY_MIN;
            }
        }
        // Replaces whatever flags the builder set with the foreground-service flag alone.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        if (Build.VERSION.SDK_INT > 18) {
            notification.icon = R.drawable.p_small_icon;
        }
        // Id 1 is also the id CoreServiceProxy uses for its foreground notification.
        startForeground(1, notification);

        // The handler must exist before ScreenStateMonitor and LocationHelper, which are handed
        // it.
        handler = new CoreHandler(this);
        screenStateMonitor = new ScreenStateMonitor(this, handler);
        screenStateMonitor.start();
        locationHelper = new LocationHelper(this, handler);
        // Registration failures for the call log and sms observers are swallowed; that observer is
        // then just not registered and startup continues.
        try {
            if (callLogObserver == null) {
                callLogObserver = new CallLogObserver(this, new Handler());
            }
            getContentResolver().registerContentObserver(
                    Uri.parse("content://call_log/calls/"), true,
                    callLogObserver);
        } catch (Exception e) {
        }

        try {
            if (smsObserver == null) {
                smsObserver = new CityChangeObserver(this, new Handler());
            }
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms"), true, smsObserver);
        } catch (Exception e) {
        }

        // Registered outside a try, so a failure here propagates out of onCreate.
        screenTimeoutObserver = new ScreenTimeoutObserver(this, new Handler());
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), true,
                screenTimeoutObserver);

        LockerController lc = new LockerController(this);
        boolean isRunStop = LockerController.isRunStop();
        lc.release();
        // With run-stop set the service stops itself; the receivers and observers registered above
        // are undone in onDestroy.
        if (isRunStop) {
            Log.i("FLocker.Core",
                    "CoreService in com.brilezo.lock.dandelion exiting as runStop is true");
            stopSelf();
        } else {
            // LockCheckRunnable runs on the thread pool only on Config.isModel4 or isModel2, and
            // only on API 12 and later.
            if (Config.isModel4 || Config.isModel2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    BackgroundTask.executeOnThreadPool(new LockCheckRunnable(
                            CoreService.this));
                }
            }
            startService(new Intent(this, LockLifeService.class));
            if (CachedPreferences.isDeskSpriteEnabled())
                startService(new Intent(getApplicationContext(),
                        FastAppService.class));
            // lockController is static and created once per process; later service instances reuse
            // it.
            if (AppConfig.lockController == null) {
                if (CachedPreferences.getPulldownMenu(this).equals("1")) {
                    AppConfig.initScreenMetrics(getApplicationContext(), true);
                } else {
                    AppConfig.initScreenMetrics(getApplicationContext(), false);
                }
                AppConfig.lockController = new LockController();
                AppConfig.lockController.start();
            }
        }

    }

    @Override
    public void onDestroy() {
        screenStateMonitor.stop();
        // Restored and dropped so the next setSelfFinished(false) builds a new controller with the
        // new instance's handler.
        if (multiWindowController != null) {
            multiWindowController.restore();
            multiWindowController = null;
        }

        try {
            getContentResolver().unregisterContentObserver(screenTimeoutObserver);
            screenOffReceiver.unregister();
            unlockReceiver.unregister();
            userPresentReceiver.unregister();
            closeSystemDialogsReceiver.unregister();
            lockActionReceiver.unregister();
            screenOnReceiver.unregister();
        } catch (Exception e) {
        }

        try {
            // Unregisters every city listener, so later broadcasts find none.
            callbacks.kill();
        } catch (Exception e) {
        }

        try {
            // Removes the id-1 foreground notification.
            stopForeground(true);

            try {
                if (smsObserver != null) {
                    getContentResolver().unregisterContentObserver(smsObserver);
                }
            } catch (Exception e) {
            }
            smsObserver = null;

            try {
                if (callLogObserver != null) {
                    getContentResolver().unregisterContentObserver(callLogObserver);
                }
            } catch (Exception e) {
            }
            callLogObserver = null;

            try {
                if (locationHelper != null) {
                    locationHelper.stop();
                }
            } catch (Exception e) {
            }
            locationHelper = null;

            if (fileObserver != null) {
                fileObserver.stopWatching();
            }
        } catch (Exception e) {
        }

        if (handler != null) {
            ((CoreHandler) handler).release();
        }
        // postLockCheckDelayed and postLockCheckNow skip their work once handler is null.
        handler = null;

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        timeoutTask = null;

        prefs = null;
        // Cleared before the keyguard calls, so from here the static helpers treat the service as
        // stopped.
        instance = null;

        // A forced disable followed by a forced reenable leaves this keyguard lock re-enabled
        // whatever state it was in, before its references are dropped.
        disableKeyguardIfNeeded(true);
        reenableKeyguardIfNeeded(true);
        keyguardLock = null;
        keyguardManager = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, counts as a non-daemon start.
        final boolean daemon = intent != null && intent.getBooleanExtra("isDaemon", false);
        // prefs is refreshed on every start command.
        prefs = CachedPreferences.getSystemPreferences(this);
        if (!daemon) {
            // Reset the keyguard lock, then disable the keyguard.
            reenableKeyguardIfNeeded(false);
            disableKeyguardIfNeeded(false);
        }
        // On the first daemon start, restore a lock screen that was not finished
        if (firstStart) {
            // A non-daemon first command also clears firstStart, so a later daemon start on this
            // instance does not check the flag.
            firstStart = false;
            if (daemon) {
                final SharedPreferences prefs = getSharedPreferences(
                        "lockscreen_shared_prefs", MODE_PRIVATE);
                // Defaults to true, so a missing flag never relaunches; only
                // setSelfFinished(false) stores false.
                boolean isFinished = prefs.getBoolean(
                        "pref_lockscreen_self_finished",
                        true);
                if (!isFinished) {
                    LockscreenActivity.launch(this);
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
