package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.diyscence1.DiyConfigLoader;
import com.brilezo.lock.diyscence1.DiyLoadListener;
import com.brilezo.lock.diyscence1.DiyScene;
import com.brilezo.lock.diyscence1.DiyTaskQueue;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.brilezo.lock.prefs.DiyRms;
import com.brilezo.lock.service.InnerFileSynService;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.settings.CopySceneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

import opengl.standin.RecordingGL10;
import standin.catalogue.CatalogueServer;

/** Scene 1 on the lock screen: the DIY scene, driven by touches and drawn into the GL10 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiySceneLockscreenTest {

    /** The lock service's engine of an earlier test would keep its scene. */
    @Before
    public void noEngineYet() {
        AppConfig.lockController = null;
    }

    private static void widget(String code, String line, String image, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Scene1/" + code);
        new File(dir, "SCRIPT").mkdirs();
        new File(dir, "IMAGE").mkdirs();
        FileWriter list = new FileWriter(new File(dir, "SCRIPT/objects.txt"));
        list.write(line + "\n");
        list.close();
        FileOutputStream png = new FileOutputStream(new File(dir, "IMAGE/" + image));
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }

    private static void touch(LockscreenActivity activity, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.lockView.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(LockscreenActivity activity, float x, float y) {
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the frame drew an image whose top left corner is at x, y. */
    private static boolean drewAt(LockscreenActivity activity, float x, float y) {
        RecordingGL10 gl = new RecordingGL10();
        activity.renderer.onDrawFrame(gl.gl);
        for (int i = 0; i + 1 < gl.calls.size(); i++) {
            // An image's corners are followed by its texture's; a filled shape's are not.
            if (gl.calls.get(i).name.equals("glVertexPointer") && gl.calls.get(i + 1).name.equals("glTexCoordPointer")) {
                float[] q = (float[]) gl.calls.get(i).args[3];
                if (Math.abs(q[0] - x) < 0.01f && Math.abs(q[1] - y) < 0.01f) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theDiySceneEditsItsWidgetsAndItsSettingsPanelTogglesTheFlags() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The clock widget (second code) is large, the unlock widget (first code) small and on it;
        // the unlock widget's button unlocks.
        widget("100000", "9606 1 1 0 100 IMAGE/big.png", "big.png", 200);
        widget("200000", "9606 2 2 20 150 IMAGE/small.png\n9605 3 3 100 600 IMAGE/small.png unlock", "small.png", 40);
        ctx.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putInt("key_pref_current_scene_id", 1).commit();

        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent(ctx, LockscreenActivity.class)).setup().get();
        DiyScene scene = (DiyScene) activity.renderer.getScene();
        RecordingGL10 gl = new RecordingGL10();
        activity.renderer.onSurfaceCreated(gl.gl, null);
        activity.renderer.onSurfaceChanged(gl.gl, 720, 1280);
        // Design places x 1.5, y 1.6: the small image at 30,240, the large one at 0,160.
        assertTrue(drewAt(activity, 30, 240));

        // A drag on both takes the smaller one along.
        touch(activity, MotionEvent.ACTION_DOWN, 50, 260);
        touch(activity, MotionEvent.ACTION_MOVE, 80, 300);
        touch(activity, MotionEvent.ACTION_UP, 80, 300);
        assertTrue(drewAt(activity, 60, 280));
        assertTrue(drewAt(activity, 0, 160));

        // The bottom bar's last tab opens the settings; a tap on its second row (rows of 120 px
        // under a 120 px title) clears the second flag and tells of the change.
        tap(activity, 630, 1200);
        assertEquals(2, scene.getCurrentId());
        tap(activity, 100, 300);
        DiyRms rms = new DiyRms();
        assertFalse(rms.isSecondaryEnabled());
        assertTrue(rms.isPrimaryEnabled());
        rms.release();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.brilezo.lock.diy.scene1.end", sent.get(sent.size() - 1).getAction());

        // The settings' done title ends the editing: the scene shows as a lock scene. A tap on the
        // clock leaves the lock screen on; a tap on the unlock button (design 100,600) unlocks.
        tap(activity, 100, 60);
        assertTrue(drewAt(activity, 0, 160));
        tap(activity, 150, 400);
        assertTrue(CoreService.isLockscreenOn());
        tap(activity, 180, 990);
        assertFalse(CoreService.isLockscreenOn());

        // The scene and its textures go, so that later tests start without them.
        AppConfig.lockController.close();
        AppConfig.lockController = null;
        activity.renderer.onDrawFrame(gl.gl);
    }

    /** Draws frames (the panels' updates run with them) until the condition holds, for up to 10 s. */
    private static void await(LockscreenActivity activity, Callable<Boolean> condition) throws Exception {
        RecordingGL10 gl = new RecordingGL10();
        for (int i = 0; i < 200 && !condition.call(); i++) {
            activity.renderer.onDrawFrame(gl.gl);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The catalogue stand-in, on a free port, as the scene API; storage mounted with 200 MB free. */
    private static CatalogueServer serve() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        CatalogueServer server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        return server;
    }

    /**
     * Opens the DIY scene's unlock list (third tab) after the first run has installed the built-in
     * widgets, and waits until the server's two widgets are filed and the built-in icon is loaded.
     */
    private static LockscreenActivity openUnlockList(final Context ctx) throws Exception {
        ctx.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putInt("key_pref_current_scene_id", 1).commit();
        Robolectric.buildIntentService(CopySceneService.class, new Intent(ctx, CopySceneService.class)
                .putExtra("sceneType", 3).putExtra("firstrun", true)).create().handleIntent();
        LockscreenActivity activity = Robolectric.buildActivity(LockscreenActivity.class,
                new Intent(ctx, LockscreenActivity.class)).setup().get();
        tap(activity, 450, 1200);
        await(activity, new Callable<Boolean>() {
            public Boolean call() {
                JsonDiyConfig c = DiyConfigDao.getConfig(ctx, "400002");
                return c != null && c.getIconstate() == 1 && DiyConfigDao.getConfig(ctx, "400001") != null;
            }
        });
        return activity;
    }

    @Test
    public void theUnlockListDownloadsAWidgetFromTheServerAndAppliesIt() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        CatalogueServer server = serve();
        try {
            // The built-in widget's tile shows its icon (tiles 240 px square under the 120 px
            // title, icons 15 px in); the server's two widgets for this client follow, filed in
            // the provider, not downloaded, and their icons are fetched.
            final LockscreenActivity activity = openUnlockList(ctx);
            final DiyScene scene = (DiyScene) activity.renderer.getScene();
            assertTrue(drewAt(activity, 15, 135));
            assertEquals(0, DiyConfigDao.getConfig(ctx, "400001").getState());
            assertTrue(new File(Environment.getExternalStorageDirectory(),
                    "DockLock_Full/Scene1/Icons/" + DiyConfigDao.getConfig(ctx, "400002").getIconName()).exists());

            // A tap on the second tile downloads its package and unpacks it.
            tap(activity, 360, 240);
            await(activity, new Callable<Boolean>() {
                public Boolean call() {
                    return DiyConfigDao.getConfig(ctx, "400001").getState() == 1;
                }
            });
            assertTrue(new File(Environment.getExternalStorageDirectory(),
                    "DockLock_Full/Scene1/400001/SCRIPT/objects.txt").exists());

            // Tapped again it offers itself; a tap on the offer applies it as the unlock widget, and
            // the editor shows the scene with it (its slider at design 40,660).
            activity.renderer.onDrawFrame(new RecordingGL10().gl);
            tap(activity, 360, 240);
            tap(activity, 360, 1000);
            await(activity, new Callable<Boolean>() {
                public Boolean call() {
                    return scene.getCurrentId() == 1
                            && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
                }
            });
            assertEquals("400001", new DiyRms().getFirstCode());
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(InnerFileSynService.class.getName(), service.getComponent().getClassName());
            assertEquals("copyappenddiy", service.getStringExtra("doaction"));
            assertEquals("400001", service.getStringExtra("resid"));
            await(activity, new Callable<Boolean>() {
                public Boolean call() {
                    return drewAt(activity, 60, 1056);
                }
            });
            AppConfig.lockController.close();
            AppConfig.lockController = null;
        } finally {
            System.clearProperty("scene.api.url");
            server.stop();
        }
    }

    @Test
    public void aFailedPartStopsTheLaterParts() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        CatalogueServer server = serve();
        try {
            LockscreenActivity activity = openUnlockList(ctx);
            // A saved part list whose first part is missing on the server.
            String widgets = "http://127.0.0.1:" + server.port() + "/widgets/";
            JsonDiyConfig config = DiyConfigDao.getConfig(ctx, "400001");
            config.setDatagot(true);
            config.setUrlgot(true);
            config.setUrlList(new String[] {widgets + "missing.zip", widgets + "400001_script.zip"});
            config.setUrlsize(new long[] {100, 100});
            config.setUrlVer(new int[] {1, 1});
            DiyConfigDao.updateConfig(ctx, config);
            DiyTaskQueue.enqueue("400001");
            await(activity, new Callable<Boolean>() {
                public Boolean call() {
                    return !DiyConfigDao.getConfig(ctx, "400001").isUrlgot();
                }
            });
            Thread.sleep(1000);
            assertFalse(new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Scene1/400001/SCRIPT").exists());
            AppConfig.lockController.close();
            AppConfig.lockController = null;
        } finally {
            System.clearProperty("scene.api.url");
            server.stop();
        }
    }

    @Test
    public void aSecondLoadStartedAtOnceIsIgnored() throws Exception {
        final int[] finished = new int[1];
        DiyConfigLoader loader = new DiyConfigLoader();
        loader.setListener(new DiyLoadListener() {
            public void onLoaded(List<JsonDiyConfig> configs) {}
            public void onMoreLoaded(List<JsonDiyConfig> configs) {}
            public void onLoadFinished() {
                finished[0]++;
            }
        });
        loader.start(true, 2);
        loader.start(true, 2);
        for (int i = 0; i < 500 && finished[0] == 0; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(1, finished[0]);
    }

    @Test
    public void aWidgetDownloadOnLowStorageShowsTheNoticeFromTheDownloadThread() throws Exception {
        final Context ctx = RuntimeEnvironment.getApplication();
        CatalogueServer server = serve();
        try {
            LockscreenActivity activity = openUnlockList(ctx);
            // 500 blocks of 4 KB: about 2 MB free, under the 5 MB the unpack asks for.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 500, 500);
            tap(activity, 360, 240);
            await(activity, new Callable<Boolean>() {
                public Boolean call() {
                    return ctx.getString(R.string.diyed_low_storage).equals(ShadowToast.getTextOfLatestToast());
                }
            });
            assertEquals(1, DiyConfigDao.getConfig(ctx, "400001").getState());
            AppConfig.lockController.close();
            AppConfig.lockController = null;
        } finally {
            System.clearProperty("scene.api.url");
            server.stop();
        }
    }
}
