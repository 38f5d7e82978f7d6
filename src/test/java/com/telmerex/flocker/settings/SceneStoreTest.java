package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilezo.lock.scene.ResultCode;
import com.brilezo.lock.scene.SceneContentHelper;
import com.brilezo.lock.scene.TaskListener;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.ScenesByPageContract;
import com.telmerex.flocker.settings.widget.EmptyState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import standin.catalogue.CatalogueServer;

/**
 * The launcher and the scene store against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneStoreTest {
    static CatalogueServer server;
    static String apiUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        apiUrl = "http://127.0.0.1:" + server.port() + "/api/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        System.setProperty("scene.api.url", apiUrl);
    }

    /** Lets the test's background fetches, inserts and downloads end before the next test. */
    @After
    public void drain() throws Exception {
        waitFor(() -> idle(BackgroundTask.threadPoolExecutor) && idle(BackgroundTask.fixedThreadExecutor));
    }

    static boolean idle(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    static int storedPageRows() {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ScenesByPageContract.contentUri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static int rows(BaseListFragment list) {
        return list.adapter == null || list.adapter.getCursor() == null ? -1 : list.adapter.getCursor().getCount();
    }

    static MainPagerFragment openLauncher() {
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        MainPagerFragment store = MainPagerFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return store;
    }

    @Test
    public void tabsFillFromTheServerAndAllScenesPagesAtTheListEnd() throws Exception {
        final MainPagerFragment store = openLauncher();
        waitFor(() -> store.loader != null && rows(store.loader) == 15);
        assertEquals(View.GONE, store.loader.emptyView.getVisibility());
        final SceneListFragment all = store.loader;
        all.markLoading();
        waitFor(() -> rows(all) == 30);
        assertEquals(3, all.getActivity().getSharedPreferences("default_shared_prefs", 0)
                .getInt("key_pref_all_pages_current", 0));

        ViewPager pager = (ViewPager) store.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        waitFor(() -> store.loader.loadType == 0 && rows(store.loader) == 8);
        pager.setCurrentItem(2);
        waitFor(() -> store.loader.loadType == 2 && rows(store.loader) == 4);
    }

    @Test
    public void categoryOpensItsOwnList() throws Exception {
        final ScenesPerCategoryActivity activity = Robolectric.buildActivity(ScenesPerCategoryActivity.class,
                new Intent().putExtra("labelCode", 2).putExtra("labelName", "Cities")).setup().get();
        assertEquals("Cities", activity.getTitle().toString());
        final CategorySceneFragment list = (CategorySceneFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // 17 scenes carry label 2: the first page holds 15, and a second page remains.
        waitFor(() -> rows(list) == 15);
        assertEquals(2, list.pageCount);
    }

    @Test
    public void offlineTheListShowsTheNetworkStateAndFetchesNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        final MainPagerFragment store = openLauncher();
        waitFor(() -> store.loader != null && store.loader.emptyView.getState() == EmptyState.NETWORK_ERROR);
        assertEquals(0, storedPageRows());
    }

    @Test
    public void aServerErrorReachesTheListenerAsAnError() throws Exception {
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/missing/");
        final List<Object> results = new ArrayList<>();
        SceneContentHelper.loadSceneListV2(RuntimeEnvironment.getApplication(), 1, new TaskListener() {
            @Override
            public void onLoaded() {
                results.add("loaded");
            }

            @Override
            public void onError(Enum<ResultCode> error) {
                results.add(error);
            }
        });
        waitFor(() -> !results.isEmpty());
        assertEquals(ResultCode.ERROR_UNKNOWN, results.get(0));
        assertEquals(0, storedPageRows());
    }

    @Test
    public void thumbnailsAreDownloadedToTheSceneFolder() throws Exception {
        final MainPagerFragment store = openLauncher();
        final File icon = new File(Config.sceneDir + "101/IMAGE/scene_101_micro.png");
        waitFor(icon::exists);
        assertTrue(icon.length() > 0);
    }

    @Test
    public void bannersAreShownAndAClickOpensTheirScene() throws Exception {
        final MainPagerFragment store = openLauncher();
        waitFor(() -> store.loader != null && store.loader.imageSwitcher != null
                && store.loader.imageSwitcher.getVisibility() == View.VISIBLE);
        assertEquals(3, store.loader.items.size());
        assertTrue(new File(Config.rootDir + "/DockLock_Full/banner/banner_2.png").exists());

        store.loader.imageSwitcher.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (opened != null && !SceneDetailActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(104, opened.getIntExtra("sceneId", 0));
    }
}
