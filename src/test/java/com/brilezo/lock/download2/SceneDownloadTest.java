/*
 * Downloads a store scene from a local CatalogueServer that serves files from a data folder. The
 * API base URL reaches the code through the scene.api.url system property, and external storage is
 * pointed at Config.rootDir. The first test inserts a scene row, starts SyncManager, and waits
 * until progress reaches the total or goes negative. It then checks the downloaded files, the
 * scene's ini flags and the reset row state. The second test checks that PropertiesFile keeps a
 * value containing =, & and # through a save and reload.
 */
package com.brilezo.lock.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import com.brilezo.lock.sync.SyncManager;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class SceneDownloadTest {
    private CatalogueServer server;

    @Before
    public void setUp() throws Exception {
        new File(Config.rootDir).mkdirs();
        // Storage is redirected to Config.rootDir, so downloads and the ini land where the
        // assertions look.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Config.rootDir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        // The server picked its own port; the property is cleared in tearDown so later tests do
        // not see it.
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("scene.api.url");
    }

    @Test
    public void aStoreSceneIsDownloadedIntoItsFolderAndItsIniSaysComplete() throws Exception {
        ContentValues row = new ContentValues();
        row.put("scene_id", 102);
        // The row starts with scene_state 1; the test expects 0 once the download finishes.
        row.put("scene_state", 1);
        FLockerApp.appContext.getContentResolver().insert(NewSceneContract.contentUri, row);
        final int[] last = new int[1];
        final CountDownLatch end = new CountDownLatch(1);
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(int current, int total) {
                last[0] = current;
                // The latch is released on either a negative value or on reaching the total. This
                // way a failed download ends the wait early instead of running out the 30 seconds.
                if (current < 0 || current == total) {
                    end.countDown();
                }
            }
        };

        SyncManager.getInstance().startSync(102, false, listener);

        assertTrue(end.await(30, TimeUnit.SECONDS));
        // The last reported value must be 100, so an ending with a negative value fails here.
        assertEquals(100, last[0]);
        for (String file : new String[] {"SCRIPT/objects.txt", "IMAGE/background.png", "IMAGE/unlock.png", "SPRITE/seed.png"}) {
            assertTrue(file, new File(Config.sceneDir + "102/" + file).length() > 0);
        }
        // This ini path is relative to external storage, unlike the scene files above, which are
        // found through Config.sceneDir.
        SceneConfig ini = SceneConfig.fromStorage("/DockLock_Full/SceneData/scene102.ini");
        assertTrue(ini.isComplete());
        assertEquals("1", ini.getString("sceneReady"));
        ini.clear();
        Cursor cursor = FLockerApp.appContext.getContentResolver().query(NewSceneContract.contentUri,
                new String[] {"scene_state"}, "scene_id=102", null, null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void aValueHoldingEqualsSignsSurvivesTheIniFile() throws Exception {
        String path = Config.rootDir + "/DockLock_Full/SceneData/t.ini";
        PropertiesFile ini = new PropertiesFile(path);
        // The value holds =, & and #. A reader that split on every = or treated # as the start of
        // a comment would return only part of it.
        ini.putString("imageAddress", "http://127.0.0.1/f?a=1&b=2#IMAGE/a.png");
        ini.save();

        assertEquals("http://127.0.0.1/f?a=1&b=2#IMAGE/a.png", new PropertiesFile(path).getString("imageAddress"));
    }
}
