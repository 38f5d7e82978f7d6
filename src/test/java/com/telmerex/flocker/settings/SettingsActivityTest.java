/*
 * Robolectric tests of the main settings list: the summaries it builds from stored preferences and
 * provider rows, the screen each item opens, the notification-access items, and the prompt that
 * hands locking over from the other locker to this one. Each test opens the list through open(),
 * which waits for the asynchronously loaded summaries before any assertion; row taps reuse
 * SettingScreensTest.click.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brilezo.lock.prefs.LockerController;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 100 times, sleeping 20 ms and draining the main looper each round (about two
     * seconds), until the prefs_code summary is set, which marks that the loader's message was
     * handled; if it never arrives the screen is returned anyway and later assertions fail.
     */
    private SettingsActivity open() throws InterruptedException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, new Intent()).setup().get();
        // SettingsDataLoader runs on its own thread and posts message 1.
        for (int i = 0; i < 100 && activity.findPreference("prefs_code").getSummary() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void showsTheSummariesAndEachItemOpensItsScreen() throws Exception {
        CachedPreferences.getSystemPreferences(app).edit().putString("prefs_city_name", "Hangzhou")
                .putString("prefs_code_setting", "1234").putBoolean("prefs_desksprite_enabled", true).commit();
        SettingsActivity activity = open();
        assertEquals("Current city: Hangzhou", activity.findPreference("prefs_city_name").getSummary());
        assertEquals("A lock code is set", activity.findPreference("prefs_code").getSummary());
        assertEquals("On", activity.findPreference("prefs_desksprite").getSummary());
        // A pull-down menu choice shows as the summary at once.
        SettingScreensTest.click(activity, "prefs_pulldown_menu");
        // Item 1 of the pull-down menu dialog is expected to show as "On" without reopening the
        // screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", activity.findPreference("prefs_pulldown_menu").getSummary());

        // The two arrays are parallel: the item at keys[i] is expected to open the class named at
        // screens[i] in this package.
        String[] keys = app.getResources().getStringArray(R.array.settings_item_keys);
        String[] screens = app.getResources().getStringArray(R.array.settings_item_screens);
        for (int i = 0; i < keys.length; i++) {
            // Clearing before each tap ensures getNextStartedActivity returns only what this tap
            // started.
            shadowOf(app).clearNextStartedActivities();
            SettingScreensTest.click(activity, keys[i]);
            Intent started = shadowOf(app).getNextStartedActivity();
            String target = "com.telmerex.flocker.settings." + screens[i];
            // A target that the package manager can resolve must be the one started; an
            // unresolvable target must start nothing.
            if (app.getPackageManager().resolveActivity(new Intent().setClassName(app, target), 0) != null) {
                assertEquals(keys[i], target, started.getComponent().getClassName());
            } else {
                assertNull(keys[i], started);
            }
        }
    }

    @Test
    public void anImageChangeSceneShowsItsReminderModeAsTheType() throws Exception {
        // Scene 500 with function type 2 is made the current scene and given reminder mode 1,
        // which is expected to read as "Once a day"; release is called before the screen opens.
        ContentValues scene = new ContentValues();
        scene.put("scene_id", 500);
        scene.put("scene_fun_type", 2);
        app.getContentResolver().insert(NewSceneContract.contentUri, scene);
        app.getSharedPreferences("default_shared_prefs", 0).edit().putInt("key_pref_current_scene_id", 500).commit();
        ReminderPrefs mode = new ReminderPrefs(app, 500);
        mode.setMode(1);
        mode.release();
        SettingsActivity activity = open();
        assertEquals("Type: Once a day", activity.findPreference("prefs_imagechange_list").getSummary().toString());
    }

    @Test
    public void notificationAppCountShowsInItsSummary() throws Exception {
        SettingsActivity activity = open();
        // The apps are stored as a comma-separated list; three entries are expected to give the
        // count 3 once the change notice is handled on the main looper.
        CachedPreferences.getSystemPreferences(app).edit().putString("prefs_notification_apps", "a.b,c.d,e.f").commit();
        app.getContentResolver().notifyChange(CachedPreferences.NOTIFICATION_APPS_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 apps show their notifications", activity.countPref.getSummary());
    }

    @Test
    public void notificationCheckIsRejectedAndPointsToTheSystemSetting() throws Exception {
        SettingsActivity activity = open();
        // Checking the item is refused, so it stays unchecked, and the dialog's positive button is
        // expected to open the system notification-listener settings.
        SettingScreensTest.click(activity, "prefs_notification_listener");
        assertFalse(activity.checkPref.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void confirmingTurnsTheOtherLockerOffAndThisOneOn() throws Exception {
        CachedPreferences.setFlockerEnabled(app, false);
        new LockerController(app);
        LockerController.setLockerEnabled(true);
        // With this locker off and the other one on, opening the list is expected to show a prompt
        // at once; confirming turns the other off, this one on, and starts CoreService.
        open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockerController.isLockerEnabled());
        assertTrue(CachedPreferences.isFlockerEnabled());
        boolean started = false;
        // Every started service is drained, because CoreService need not be the first or only one
        // started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= CoreService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
    }
}
