/*
 * Drives the app-picker settings screens, the home-key chooser, the home guide and the
 * one-key-lock installer, each built by Robolectric after fake packages are registered with the
 * shadow package manager. Screens that load their lists in the background are awaited with
 * SceneStoreTest.waitFor. Dialog-driven screens are stepped through click, which presses a button
 * on the latest AlertDialog and then drains the main looper. Results are read back from
 * preferences, a KeyValueStore, FastAppDao, and the intents recorded by the shadow application or
 * activity.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilezo.lock.prefs.KeyValueStore;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.data.FastAppDao;
import com.telmerex.flocker.common.data.FastAppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The app pickers and the home-key screens, opened by their intents, with the apps given to the
 * package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPickersTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an activity named pkg + ".Home" whose filter answers MAIN with the HOME and
     * DEFAULT categories, so it matches a home-screen intent query. The priority lets one entry
     * outrank the others.
     */
    static void installHome(String pkg, int priority) {
        ComponentName home = new ComponentName(pkg, pkg + ".Home");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(priority);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /**
     * Robolectric keeps the most recently shown dialog, and the cast expects the screen under test
     * to have shown an AlertDialog.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click runs the work the button posted, such as starting an
     * activity, before the caller asserts.
     */
    static void click(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sideAppsArePagedSelectedAndToggled() throws Exception {
        // With 17 installed apps and 16 items on the first page, the list spills onto a second
        // page, so the indicator reads 1/2 and, after page_next, 2/2.
        for (int i = 0; i < 17; i++) {
            RecommendedAppsTest.install("com.example.app" + i);
        }
        final LauncherAppSettingActivity screen = Robolectric.buildActivity(LauncherAppSettingActivity.class).setup().get();
        SceneStoreTest.waitFor(() -> screen.pageContainer.getChildCount() == 2);
        assertEquals("1/2", screen.pageIndicatorText.getText().toString());
        screen.findViewById(R.id.page_next).performClick();
        assertEquals("2/2", screen.pageIndicatorText.getText().toString());

        AdapterView<?> first = (AdapterView<?>) screen.pageContainer.getChildAt(0);
        assertEquals(16, first.getAdapter().getCount());
        // Clicking item 3, then 5, then 3 again turns 3 off, so only item 5 remains as the single
        // positioned item stored by FastAppDao.
        first.performItemClick(null, 3, 3);
        first.performItemClick(null, 5, 5);
        first.performItemClick(null, 3, 3);
        List<FastAppItem> saved = FastAppDao.getPositionedItems(app);
        assertEquals(1, saved.size());
        assertEquals(screen.apps.get(5).getPackageName(), saved.get(0).getPackageName());

        // Tapping the state text stores prefs_sideapp_enabled as true and sends the fast-app
        // change action, which is the first broadcast of this test.
        screen.sideAppStateText.performClick();
        assertTrue(CachedPreferences.getDatabasePreferences(app).getBoolean("prefs_sideapp_enabled", false));
        assertEquals("com.brilezo.lock.fastapp.change", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void notificationAppsListTheSavedFirstAndSaveTheSelection() throws Exception {
        RecommendedAppsTest.install("com.example.chat");
        RecommendedAppsTest.install("com.example.mail");
        // Robolectric has no default application icon (a device gives one).
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.BLUE));
        // The saved list is a comma-separated package string. Pre-saving mail means the screen
        // must list it first, selected, with a summary counting 1.
        CachedPreferences.getSystemPreferences(app).edit().putString("prefs_notification_apps", "com.example.mail").commit();
        final NotificationAppSettingActivity screen = Robolectric.buildActivity(NotificationAppSettingActivity.class).setup().get();
        SceneStoreTest.waitFor(() -> screen.pageContainer.getChildCount() == 1);
        assertEquals("com.example.mail", screen.appItems.get(0).getPackageName());
        assertTrue(screen.appItems.get(0).isSelected());
        assertEquals("1/1", screen.pageIndicatorText.getText().toString());
        assertTrue(screen.summaryText.getText().toString().startsWith("1 "));

        // Finds chat's position by scanning, because the test fixes only the first entry's place
        // in the list.
        int chat = -1;
        for (int i = 0; i < screen.appItems.size(); i++) {
            chat = "com.example.chat".equals(screen.appItems.get(i).getPackageName()) ? i : chat;
        }
        ((AdapterView<?>) screen.pageContainer.getChildAt(0)).performItemClick(null, chat, chat);
        // Selecting chat appends it after the already saved mail, giving
        // "com.example.mail,com.example.chat", and the summary count rises to 2.
        assertEquals("com.example.mail,com.example.chat", CachedPreferences.getNotificationApps(app));
        assertTrue(screen.summaryText.getText().toString().startsWith("2 "));
    }

    @Test
    public void removableAppsUninstallAndAppManagerOpensDetails() throws Exception {
        RecommendedAppsTest.install("com.example.mail");
        final RemoveAppSettingActivity remove = Robolectric.buildActivity(RemoveAppSettingActivity.class).setup().get();
        // The adapter fills in the background, so the test waits until it has rows. The tip text
        // is then compared with the removable_app_tip_havedata string.
        SceneStoreTest.waitFor(() -> remove.adapter.getCount() > 0);
        assertEquals(app.getString(R.string.removable_app_tip_havedata), remove.tipView.getText().toString());
        ListView list = (ListView) remove.findViewById(R.id.app_list);
        int mail = -1;
        for (int i = 0; i < remove.apps.size(); i++) {
            mail = "com.example.mail".equals(remove.apps.get(i).getPackageName()) ? i : mail;
        }
        // Clicking mail on the removable list starts an ACTION_DELETE intent whose data is
        // "package:com.example.mail".
        list.performItemClick(null, mail, mail);
        Intent uninstall = shadowOf(remove).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());

        final AppManagerScreenActivity manager = Robolectric.buildActivity(AppManagerScreenActivity.class).setup().get();
        SceneStoreTest.waitFor(() -> manager.adapter.getCount() > 0);
        ((ListView) manager.findViewById(R.id.app_list)).performItemClick(null, 0, 0);
        // Clicking the first manager entry opens the system app-details screen for that entry's
        // own package.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + manager.apps.get(0).getPackageName(), details.getDataString());
    }

    @Test
    public void cancellingTheLoadClosesTheScreen() throws Exception {
        // Holds the serial background executor busy until the latch is released, so work queued
        // behind it waits. Meanwhile the loading dialog can be cancelled, and the test then waits
        // for the screen to finish.
        CountDownLatch gate = new CountDownLatch(1);
        BackgroundTask.executeSerially(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Only create() runs, so the dialog cancelled next is the one shown while the screen was
        // being created.
        AppManagerScreenActivity manager = Robolectric.buildActivity(AppManagerScreenActivity.class).create().get();
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        gate.countDown();
        SceneStoreTest.waitFor(manager::isFinishing);
    }

    @Test
    public void appManagerLoadOfACollectedScreenEndsQuietly() {
        // A task made for no screen stands for one whose screen was collected meanwhile.
        final AppManagerLoadTask task = new AppManagerLoadTask(null);
        // Runs the background step and then the post step directly on this thread with no screen.
        // The check is that the test ends without an exception.
        task.onPostExecute(task.doInBackground(new Object[0]));
    }

    @Test
    public void homeKeyChoiceIsSavedAndSent() throws Exception {
        // The helper package gets priority 1 and two launchers get 0. The chooser lists 2 entries,
        // so the helper is left out and item 1 is com.example.other.
        installHome(HomeKeySettingActivity.HELPER_PACKAGE, 1);
        installHome("com.example.launcher", 0);
        installHome("com.example.other", 0);
        HomeKeySettingActivity screen = Robolectric.buildActivity(HomeKeySettingActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(1);

        // The choice is stored under key 1000 as the activity class name and under key 2000 as the
        // package. It is then broadcast with the package as an extra, and the screen closes.
        KeyValueStore store = new KeyValueStore(app, "RMS@brilezo_homekey");
        assertEquals("com.example.other.Home", store.getString(1000, null));
        assertEquals("com.example.other", store.getString(2000, null));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.telmerex.flocker.home.UPDATE_HOME_PACKAGE", sent.getAction());
        assertEquals("com.example.other", sent.getStringExtra("com.telmerex.flocker.home.EXTRA_PACKAGE_NAME"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anotherDefaultHomeOpensItsDetails() {
        // With only one other home installed, the dialog's positive button opens that launcher's
        // app-details page.
        installHome("com.example.launcher", 0);
        Robolectric.buildActivity(HomeKeySettingActivity.class).setup();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.launcher", details.getDataString());
    }

    @Test
    public void homeGuideOpensTheHomeKeyScreenOrUninstallsTheHelper() {
        // The positive button starts the home-key screen for a result with fromguide set to true.
        // On a second guide, negative then positive requests uninstalling
        // com.telmerex.flocker.home, and a returned result with code 0 closes the guide.
        HomeGuideScreenActivity guide = Robolectric.buildActivity(HomeGuideScreenActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(HomeKeySettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("fromguide", false));

        guide = Robolectric.buildActivity(HomeGuideScreenActivity.class).setup().get();
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent uninstall = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals("package:com.telmerex.flocker.home", uninstall.getDataString());
        shadowOf(guide).receiveResult(uninstall, 0, null);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void oneKeyLockCopiesThePluginAndInstallsIt() throws Exception {
        // Storage is marked mounted before the screen opens. The positive button then writes
        // onelock.apk under DockLock_Full/Down, starts a package-archive VIEW intent and finishes
        // the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OneKeyCheckActivity screen = Robolectric.buildActivity(OneKeyCheckActivity.class).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        File apk = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Down/onelock.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Placeholder"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(screen.isFinishing());

        // Once com.brilezo.dockonelock is installed, the same button starts that package's
        // UnInstallActivity instead.
        RecommendedAppsTest.install("com.brilezo.dockonelock");
        Robolectric.buildActivity(OneKeyCheckActivity.class).setup();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("com.brilezo.dockonelock.UnInstallActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
