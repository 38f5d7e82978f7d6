/*
 * Tests the scene detail screen using a scene row inserted through NewSceneContract. One test
 * downloads the scene from a CatalogueServer until the button reads refresh and a scene file
 * exists. It then applies the scene while CoreService runs, so the lock screen opens and the start
 * and reload broadcasts are sent. Finally it picks a channel from a list dialog and reads the
 * choice back from SceneChannelStore. The other test gives a scene a kernel code one above
 * Constants.firstCode and expects the download button to lead to VersionDownloadActivity instead.
 * clickPositive answers each confirmation dialog.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.brilezo.lock.prefs.SceneChannelStore;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.scene.SceneSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;

import standin.catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SceneDetailActivityTest {
    private CatalogueServer server;

    @Before
    public void setUp() throws Exception {
        // External storage is pointed at Config.rootDir and marked mounted, so scene files land in
        // a directory the test can check.
        new File(Config.rootDir).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Config.rootDir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("scene.api.url");
    }

    /**
     * Idles first so the dialog is shown, then clicks its positive button, then idles again to run
     * the work the click posted.
     */
    private static void clickPositive() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDetailDownloadsTheSceneThenAppliesItAndSetsItsChannel() throws Exception {
        ContentValues row = new ContentValues();
        row.put("scene_id", 103);
        row.put("scene_name_cn", "Harbor");
        row.put("scene_intro", "Harbor, a lock-screen scene.");
        row.put("scene_state", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewSceneContract.contentUri, row);
        // The screen looks up the inserted row by the sceneId extra, and cursorType 1 is passed
        // along with it.
        SceneDetailActivity activity = Robolectric.buildActivity(SceneDetailActivity.class,
                new Intent().putExtra("cursorType", 1).putExtra("sceneId", 103)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbor", ((TextView) activity.findViewById(R.id.scene_name)).getText().toString());

        activity.findViewById(R.id.detail_download).performClick();
        clickPositive();
        Button download = (Button) activity.findViewById(R.id.detail_download);
        // Polls for up to 30 seconds, sleeping 100 ms and idling on each pass, until the button
        // shows the refresh string. The test takes that label as the end of the download and then
        // checks for a scene file under Config.sceneDir/103.
        long deadline = System.currentTimeMillis() + 30000;
        while (!activity.getString(R.string.refresh).equals(download.getText().toString()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.refresh), download.getText().toString());
        assertTrue(new File(Config.sceneDir + "103/SCRIPT/objects.txt").exists());

        // The lock service runs, as on the device; applying makes it open the lock screen.
        ServiceController<CoreService> lockService = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        // The empty loop drains every intent recorded so far, so the next one read after applying
        // is the one that apply starts.
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.detail_apply).performClick();
        clickPositive();
        // With CoreService running, applying must start LockscreenActivity.
        assertEquals(LockscreenActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        lockService.destroy();
        // The applied scene becomes the current scene id, 103.
        assertEquals(103, SceneSettings.getCurrentSceneId(activity));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last two broadcasts must be, in order, the start-lock-screen action and then the
        // reload action carrying 103 in the scenceid extra.
        Intent change = sent.get(sent.size() - 1);
        assertEquals("com.brilezo.lock.scence.reload", change.getAction());
        assertEquals(103, change.getIntExtra("scenceid", 0));
        assertEquals("com.telmerex.flocker.start.lock.screen", sent.get(sent.size() - 2).getAction());

        activity.findViewById(R.id.detail_channel).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The list item at index 2 is chosen, so the channel stored for scene 103 must then read
        // 2.
        shadowOf(choice).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        SceneChannelStore channels = new SceneChannelStore(activity);
        assertEquals(2, channels.getChannel(103));
        channels.release();
    }

    @Test
    public void aSceneForANewerClientOffersTheUpdateInsteadOfTheDownload() {
        ContentValues row = new ContentValues();
        row.put("scene_id", 105);
        row.put("scene_state", 1);
        // A kernel code one above Constants.firstCode is enough to turn the download into an offer
        // of the update screen.
        row.put("scene_kernel_code", com.telmerex.flocker.common.Constants.firstCode + 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewSceneContract.contentUri, row);
        SceneDetailActivity activity = Robolectric.buildActivity(SceneDetailActivity.class,
                new Intent().putExtra("cursorType", 1).putExtra("sceneId", 105)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.detail_download).performClick();
        clickPositive();
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(VersionDownloadActivity.class.getName(), update.getComponent().getClassName());
        // The update screen is started with the action extra set to 4.
        assertEquals(4, update.getIntExtra("action", 0));
    }
}
