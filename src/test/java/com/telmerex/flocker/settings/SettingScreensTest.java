/*
 * Robolectric tests that drive single settings screens the way a user does, by tapping preference
 * rows, dialog rows, views and dialog buttons, and then check the stored preferences, the
 * broadcasts sent and the services started or stopped. The helpers click and pick perform an item
 * click and then drain the main looper, so any dialog or posted work the tap triggers has run
 * before the caller asserts; the other test classes in this package call click too. Before each
 * test a CoreService is created and its binder is registered as the answer to the screens' bind
 * intent, and after each test that service is destroyed.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.brilezo.lock.service.FastAppService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.function.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * JUnit makes a new instance for each test, so these fields are read again per test; prefs is
     * the store the tests seed fixtures into and read results back from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = CachedPreferences.getSystemPreferences(app);
    private ServiceController<CoreService> service;

    /** Taps a preference's row, as the user does. */
    static void click(PreferenceActivity activity, String key) {
        // performItemClick needs a list position, not a key, so the preference's position is found
        // by comparing each adapter item to it by identity.
        ListView list = activity.getListView();
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // No row view is passed; the id comes from the list so click listeners that read
                // it see the same value a real tap would give.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                // Draining the main looper lets the dialog or handler work started by the tap
                // finish before the caller looks for its result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key whose preference is not among the adapter's items fails the test here instead of
        // silently doing nothing.
        throw new AssertionError(key + " is not listed");
    }

    /**
     * Taps a row of a list dialog, using the row number as its id too, then drains the main looper
     * so the dialog's listener has run.
     */
    static void pick(AlertDialog dialog, int row) {
        dialog.getListView().performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As on a device, a settings screen's bind to the lock service gets the city binder. */
    @Before
    public void answerTheLockServiceBind() {
        // The service's own onBind binder is handed to any bindService call with this intent;
        // clearing the started services afterwards means getNextStartedService in a test only sees
        // starts made after this setup.
        service = Robolectric.buildService(CoreService.class).create();
        // The registration is keyed on this intent, so a screen's bind must use the same action
        // and component to receive the binder.
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE").setClass(app, CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));
        shadowOf(app).clearStartedServices();
    }

    @After
    public void stopTheLockService() {
        service.destroy();
    }

    /**
     * Returns the most recent broadcast; if nothing was broadcast, get(-1) throws and the test
     * fails.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A settings screen that records what the lock service tells it. */
    public static class RecordingSettingActivity extends BaseSettingActivity {
        String message;

        @Override
        protected void handlePrefsMessage(String m) {
            message = m;
        }
    }

    @Test
    public void aSettingScreenHearsTheLockServiceThroughTheCityBinder() {
        ActivityController<RecordingSettingActivity> screen = Robolectric.buildActivity(RecordingSettingActivity.class).setup();
        RecordingSettingActivity activity = screen.get();
        // Idling lets the service connection callback run, after which prefsService is expected to
        // be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.prefsService != null);

        prefs.edit().putString("prefs_city_name", "Hangzhou").commit();
        // With the city committed, a change notice on this URI is expected to reach the screen as
        // the stored city name; idling lets that delivery finish before the assertion.
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hangzhou", activity.message);
        screen.destroy();
    }

    @Test
    public void deskSpriteChoicesAreBroadcastAndTheServiceFollowsTheSwitch() {
        DeskspriteSettingActivity activity = Robolectric.buildActivity(DeskspriteSettingActivity.class).setup().get();
        // With nothing placed yet, the summary is expected to read a count of zero.
        assertEquals("0 apps placed", activity.findPreference("prefs_select_launcherapp").getSummary().toString());

        click(activity, "prefs_desksprite_choice_list");
        // Picking row 2 is expected to show "Heart" and broadcast spriteid 3, one more than the
        // row index; the default of 0 in getIntExtra would make a missing extra fail.
        pick((AlertDialog) ShadowAlertDialog.getLatestDialog(), 2);
        assertEquals("Now: Heart", activity.findPreference("prefs_desksprite_choice_list").getSummary().toString());
        assertEquals("com.brilezo.lock.fastsprite.change", lastBroadcast().getAction());
        assertEquals(3, lastBroadcast().getIntExtra("spriteid", 0));

        // The first tap turns the switch on and is expected to start FastAppService with "open" as
        // the string "true"; the second tap turns it off and is expected to stop that service.
        click(activity, "prefs_desksprite_enabled");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FastAppService.class.getName(), started.getComponent().getClassName());
        assertEquals("true", started.getStringExtra("open"));
        click(activity, "prefs_desksprite_enabled");
        assertEquals(FastAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theSideFunctionToggleIsStoredShownAndBroadcast() {
        FunctionChoiceSettingActivity activity = Robolectric.buildActivity(FunctionChoiceSettingActivity.class).setup().get();
        activity.findViewById(R.id.side_function_toggle).performClick();
        assertTrue(prefs.getBoolean("prefs_sidefunction_enabled", false));
        assertEquals(app.getString(R.string.side_function_on), ((TextView) activity.findViewById(R.id.side_function_status)).getText().toString());
        assertEquals("com.brilezo.lock.function.change", lastBroadcast().getAction());
    }

    @Test
    public void unbindingAnAccountClearsItsToken() {
        // A stored token and openid are what make the Tencent box start checked; unchecking asks
        // for confirmation, and confirming is expected to blank the token and set the expiry to
        // "0".
        prefs.edit().putString("tecent_token", "t").putString("tecent_openid", "o").commit();
        AdvancedSettingActivity activity = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        assertTrue(activity.tencentCheckBox.isChecked());
        activity.tencentCheckBox.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.tencentCheckBox.isChecked());
        assertEquals("", prefs.getString("tecent_token", null));
        assertEquals("0", prefs.getString("tecent_expires_in", null));
    }

    @Test
    public void aLockCodeIsStoredOnlyWhenTypedTheSameTwice() {
        CodeSettingActivity activity = Robolectric.buildActivity(CodeSettingActivity.class).setup().get();
        // A second entry that differs from the first stores nothing; only the matching retry
        // stores the code, sets code type 1 and finishes the screen.
        enterCode(activity, "prefs_code_first", "2468");
        enterCode(activity, "prefs_code_second", "1357");
        assertEquals(null, prefs.getString("prefs_code_setting", null));
        enterCode(activity, "prefs_code_second", "2468");
        assertEquals("2468", prefs.getString("prefs_code_setting", null));
        assertEquals(1, com.brilezo.lock.prefs.LockSettingsRms.getCodeType());
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the EditTextPreference's dialog by tapping its row, types into its EditText and
     * presses OK, which is what commits the value to the preference.
     */
    private static void enterCode(CodeSettingActivity activity, String key, String code) {
        click(activity, key);
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        preference.getEditText().setText(code);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aThemeIsAppliedAndTheQqMusicThemeOffersItsDownload() {
        // The storage state is set before setup so the screen sees it from its first lifecycle
        // call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonalitySettingActivity activity = Robolectric.buildActivity(PersonalitySettingActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.theme_grid);
        // Grid item 2 opens a list dialog; its row 2 applies the theme, so the stored index
        // becomes 2 and the checked mark moves from theme 1 to theme 2.
        grid.performItemClick(null, 2, 2);
        pick((AlertDialog) ShadowAlertDialog.getLatestDialog(), 2);
        assertEquals(2, prefs.getInt("prefs_personality_theme", -1));
        assertTrue(activity.themes.get(2).isChecked());
        assertFalse(activity.themes.get(1).isChecked());

        // Choosing row 0 for grid item 0 leaves the stored theme at 2 and shows a second dialog;
        // its positive button is expected to broadcast the download start.
        grid.performItemClick(null, 0, 0);
        pick((AlertDialog) ShadowAlertDialog.getLatestDialog(), 0);
        assertEquals(2, prefs.getInt("prefs_personality_theme", -1));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.brilezo.lock.down.qq.start", lastBroadcast().getAction());
    }

    @Test
    public void aChoiceDialogHandsOnTheRowAndTheChildImage() throws Exception {
        // A real 4x4 PNG is written so the child row has an image file that can be decoded.
        File image = new File(app.getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One group, with one icon and one title; the child paths are indexed [group][child], so
        // the single path belongs to group 0, child 0.
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupIcon", new int[] {R.drawable.arrow_open});
        bundle.putCharSequenceArray("groupMsg", new CharSequence[] {"Faces"});
        bundle.putSerializable("chirdIconPath", new CharSequence[][] {{image.getPath()}});
        // Single-element arrays let the anonymous listeners record values, since captured locals
        // must be effectively final.
        final int[] chosen = {-1};
        final Object[] child = {null};
        Dialog dialog = DialogUtils.showChoiceDialog(app, "Choose", new String[] {"Lock icon", "Unlock icon"}, null, bundle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        chosen[0] = which;
                    }
                }, new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView list, View v, int group, int position, long id) {
                        child[0] = list.getExpandableListAdapter().getChild(group, position);
                        return true;
                    }
                });
        ListView rows = (ListView) dialog.findViewById(R.id.choice_list);
        // Tapping row 1 is expected to pass which = 1 to the click listener.
        rows.performItemClick(null, 1, 1);
        assertEquals(1, chosen[0]);
        ExpandableListView more = (ExpandableListView) dialog.findViewById(R.id.choice_more);
        // The group must be expanded first; in the flattened list, position 0 is the group header
        // and position 1 its first child, so the click reaches child (0, 0), which is expected to
        // be a decoded Bitmap rather than the path.
        more.expandGroup(0);
        more.performItemClick(null, 1, 0);
        assertTrue(child[0] instanceof Bitmap);
    }

    @Test
    public void aChoiceRowWithoutAnIconHidesTheIconOfTheRowItReuses() {
        Dialog dialog = DialogUtils.showChoiceDialog(app, "Choose", new String[] {"Lock icon", "Unlock icon"},
                new Drawable[] {new ColorDrawable(Color.RED), null}, null, null, null);
        ListAdapter rows = ((ListView) dialog.findViewById(R.id.choice_list)).getAdapter();
        // Row 1 has a null icon and is drawn into the view of row 0, whose icon was visible; the
        // assertion requires the adapter to hide the icon on reuse instead of keeping the old one.
        View row = rows.getView(1, rows.getView(0, null, null), null);
        assertEquals(View.GONE, row.findViewById(R.id.eli_icon).getVisibility());
    }
}
