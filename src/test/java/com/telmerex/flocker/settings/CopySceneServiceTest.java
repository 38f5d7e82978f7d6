/*
 * Runs CopySceneService's intent handling synchronously and checks what it leaves on disk, in the
 * scene provider, in the DIY config table and in broadcasts. Each intent carries a scene type and
 * a first-run flag. Before each test, setUp points external storage at Config.rootDir and mounts
 * it. ini reads one scene description from Config.sceneDataDir.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.brilezo.lock.ini.SceneIni;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CopySceneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Config reads the storage folder once per run; the storage of each test is pointed there.
        new File(Config.rootDir).mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Config.rootDir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * handleIntent runs the service's work on the calling thread, so everything it writes is in
     * place when run returns.
     */
    private void run(int sceneType, boolean firstRun) {
        Robolectric.buildIntentService(CopySceneService.class,
                new Intent(app, CopySceneService.class).putExtra("sceneType", sceneType).putExtra("firstrun", firstRun))
                .create().handleIntent();
    }

    private static SceneIni ini(int id) {
        return SceneIni.loadFromFile(Config.sceneDataDir + "scene" + id + ".ini");
    }

    @Test
    public void firstRunInstallsTheBundledScenesReadyAndRegistersThem() {
        // Type 3 on a first run marks scenes 1 and 179 ready and scene 1 unlocked, and copies
        // their files and thumbnails. It also seeds DIY config rows 100000 and 200000, inserts the
        // scene 1 row and broadcasts the scene-file change.
        run(3, true);

        SceneIni scene1 = ini(1);
        assertEquals("1", scene1.getString("sceneReady"));
        assertEquals("0", scene1.getString("sceneLocked"));
        assertEquals("1", ini(179).getString("sceneReady"));
        assertTrue(new File(Config.rootDir + "/DockLock_Full/Scene1/res.ini").exists());
        // The My scenes thumbnails that the descriptions name are in the copied scenes.
        assertTrue(new File(Config.rootDir + "/DockLock_Full/Scene1/IMAGE/" + scene1.getString("microiconName")).exists());
        assertTrue(new File(Config.rootDir + "/DockLock_Full/Scene179/IMAGE/" + ini(179).getString("microiconName")).exists());
        assertEquals(1, DiyConfigDao.getConfig(app, "100000").getState());
        assertEquals(2, DiyConfigDao.getConfig(app, "200000").getResType());
        assertEquals(2, new File(Config.rootDir + "/DockLock_Full/Scene1/Icons").list().length);
        // The built-in unlock widget holds its unlock button.
        assertTrue(new File(Config.rootDir + "/DockLock_Full/Scene1/200000/SCRIPT/objects.txt").exists());
        // Exactly one provider row must match scene_id=1, so the scene is registered once.
        Cursor row = app.getContentResolver().query(NewSceneContract.contentUri, null, "scene_id=1", null, null);
        assertEquals(1, row.getCount());
        row.close();
        assertEquals("com.brilezo.lock.sence_file_change",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void anUnreadyDefaultSceneIsSetUpAgainAndMarkedReady() throws Exception {
        // Scene 179's bundled description is saved with sceneReady set to 0. A later non-first run
        // of type 1 must then set that scene up again, mark it ready and record the app's package
        // name.
        SceneIni stale = SceneIni.loadFromAssets("SceneData/scene179.ini", app);
        stale.putString("sceneReady", "0");
        stale.saveTo(Config.sceneDataDir + "scene179.ini");

        run(1, false);

        assertEquals("1", ini(179).getString("sceneReady"));
        assertEquals(app.getPackageName(), ini(179).getString("packageName"));
    }
}
