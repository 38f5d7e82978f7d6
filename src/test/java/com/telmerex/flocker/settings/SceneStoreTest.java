/*
 * Tests the launcher and scene store against a CatalogueServer shared by the class. The tests
 * cover start-up and the exit broadcast, the unread count and tip dialog on My scenes, tab
 * contents and paging, a category list, offline and server-error handling, thumbnail download and
 * display, and banners. The file also supplies helpers that other tests in the package call,
 * chiefly waitFor, which pumps the main looper and polls a condition for up to 30 seconds. After
 * each test, drain waits until no other thread is running app or android code, so background work
 * does not carry over into the next test.
 */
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

import com.brilezo.lock.prefs.StatisticRms;
import com.brilezo.lock.scene.BaseSceneTask;
import com.brilezo.lock.scene.ResultCode;
import com.brilezo.lock.scene.SceneContentHelper;
import com.brilezo.lock.scene.TaskListener;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.provider.ScenesByCategoryContract;
import com.telmerex.flocker.common.provider.ScenesByPageContract;
import com.telmerex.flocker.settings.widget.EmptyState;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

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
        com.telmerex.flocker.NativeGraphics.prepare();
    }

    /**
     * Lets the test's background work (fetches, inserts, downloads, loader queries, start-up)
     * end before the next test resets the environment under it.
     */
    @After
    public void drain() throws Exception {
        waitFor(SceneStoreTest::backgroundIdle);
    }

    /**
     * Scans every live thread except the caller's. A single frame anywhere in a stack whose class
     * is in the app's packages or under android. counts as busy and returns false. A thread parked
     * only in JDK code passes.
     */
    static boolean backgroundIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    if (name.startsWith("com.telmerex.") || name.startsWith("com.brilezo.") || name.startsWith("android.")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    static int storedPageRows() {
        return storedRows(ScenesByPageContract.contentUri);
    }

    /**
     * Counts the rows of a full query on the URI. The cursor is closed in finally even if getCount
     * throws.
     */
    static int storedRows(android.net.Uri uri) {
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Each pass advances the main looper's clock by 100 ms to run due tasks, checks the condition,
     * and then sleeps 20 ms so background threads can progress. An exception from the condition
     * propagates at once. After 30 seconds of wall time, AssertionError is thrown.
     */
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
        // -1 separates a missing adapter or cursor from an empty cursor, so a wait for a row count
        // cannot pass early.
        return list.adapter == null || list.adapter.getCursor() == null ? -1 : list.adapter.getCursor().getCount();
    }

    static MainPagerFragment openLauncher() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The store is the fragment placed in fragment_container.
        return (MainPagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void launcherStartsUpShowsTheStoreAndFinishesOnTheExitBroadcast() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The pager has three pages, the third titled Categories, and it opens on the middle page,
        // index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Categories", pager.getAdapter().getPageTitle(2));
        assertEquals(1, pager.getCurrentItem());
        final StatisticRms stats = new StatisticRms(activity);
        // The launch count is recorded asynchronously during start-up, so it is polled, and the
        // store is released afterwards.
        waitFor(() -> stats.getLaunchCount() == 1);
        stats.release();

        // Started-activity records from start-up are cleared before the click, so the next one
        // read is the settings screen.
        Context app = RuntimeEnvironment.getApplication();
        // Beside My scenes, the settings button opens the settings list.
        shadowOf((android.app.Application) app).clearNextStartedActivities();
        activity.findViewById(R.id.settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
        // The exit broadcast finishes the launcher only when its pack extra equals this app's
        // package, so another package name leaves it running.
        app.sendBroadcast(new Intent("com.brilezo.lock.exit_activity").putExtra("pack", "other.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent("com.brilezo.lock.exit_activity").putExtra("pack", app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void myScenesShowsTheUnreadCountAndATipUntilDismissedForGood() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two message rows, with msg_id 1 and 2, make the unread count read 2.
        for (int i = 0; i < 2; i++) {
            android.content.ContentValues message = new android.content.ContentValues();
            message.put("msg_id", i + 1);
            message.put("title", "news " + i);
            app.getContentResolver().insert(com.telmerex.flocker.common.provider.MessageContract.contentUri, message);
        }
        final ScenesGridActivity activity = Robolectric.buildActivity(ScenesGridActivity.class).setup().get();
        waitFor(() -> "2".contentEquals(activity.countView.getText()));
        assertEquals(View.VISIBLE, activity.countView.getVisibility());

        // The tip dialog shows when the screen opens. Its negative button closes it and stores
        // pref_show_tip as false, which keeps the tip off for good.
        android.app.AlertDialog tip = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());
        assertFalse(activity.getSharedPreferences("default_shared_prefs", 0).getBoolean("pref_show_tip", true));
    }

    @Test
    public void tabsFillFromTheServerAndAllScenesPagesAtTheListEnd() throws Exception {
        final MainPagerFragment store = openLauncher();
        // The All scenes list first fills with 15 rows. markLoading asks for the next page, which
        // brings 30, and key_pref_all_pages_current then reads 3.
        waitFor(() -> store.loader != null && rows(store.loader) == 15);
        assertEquals(View.GONE, store.loader.emptyView.getVisibility());
        final SceneListFragment all = store.loader;
        all.markLoading();
        waitFor(() -> rows(all) == 30);
        assertEquals(3, all.getActivity().getSharedPreferences("default_shared_prefs", 0)
                .getInt("key_pref_all_pages_current", 0));

        ViewPager pager = (ViewPager) store.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(0);
        // store.loader is read again after each switch. Its loadType matches the tab index, with 8
        // rows on tab 0 and 4 on tab 2.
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
        waitFor(() -> rows(list) > 0 && list.pageCount == 2);
        // Only the 15 rows of the first page are stored under the URI for category 2.
        assertEquals(15, storedRows(android.content.ContentUris.withAppendedId(ScenesByCategoryContract.contentUri, 2)));
    }

    @Test
    public void offlineTheListShowsTheNetworkStateAndFetchesNothing() throws Throwable {
        offline(() -> {
            final MainPagerFragment store = openLauncher();
            waitFor(() -> store.loader != null && store.loader.emptyView.getState() == EmptyState.NETWORK_ERROR);
            // No stored page rows means nothing was fetched while offline.
            assertEquals(0, storedPageRows());
        });
    }

    @Test
    public void offlineATaskWhoseListenerIsGoneEndsQuietly() throws Throwable {
        offline(() -> {
            TaskListener listener = new TaskListener() {
                public void onLoaded() {}
                public void onError(Enum<ResultCode> error) {}
            };
            // The weak reference shows whether the listener has been collected. Up to 50
            // garbage-collection passes, 10 ms apart, are tried before the task runs.
            WeakReference<TaskListener> held = new WeakReference<>(listener);
            BaseSceneTask task = new BaseSceneTask(RuntimeEnvironment.getApplication(), listener) {
                protected void fetchData() {}
            };
            listener = null;
            for (int i = 0; i < 50 && held.get() != null; i++) {
                System.gc();
                Thread.sleep(10);
            }
            // Running the task with no network, after the listener may have been collected, must
            // end without throwing. The test makes no other assertion.
            task.execute();
        });
    }

    /** Runs body with no active network, then restores the network. */
    private static void offline(ThrowingRunnable body) throws Throwable {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is saved before clearing and restored in finally, so a failing body still
        // leaves it on for later tests.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            body.run();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void aServerErrorReachesTheListenerAsAnError() throws Exception {
        // A path the server does not serve must reach the listener as ERROR_UNKNOWN and store no
        // page rows.
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/missing/");
        // Callback results are collected here, and the wait ends at the first one.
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
    public void thumbnailsAreDownloadedToTheSceneFolderAndShown() throws Exception {
        final MainPagerFragment store = openLauncher();
        final File icon = new File(Config.sceneDir + "101/IMAGE/scene_101_micro.png");
        // The file must first land in the scene folder. Then the second visible row's thumbnail
        // must hold a TransitionDrawable, which shows the image was set with a cross-fade.
        waitFor(icon::exists);
        waitFor(() -> {
            View row = store.loader.listView.getChildAt(1);
            View thumbnail = row == null ? null : row.findViewById(R.id.thumbnail);
            return thumbnail != null && ((android.widget.ImageView) thumbnail).getDrawable()
                    instanceof android.graphics.drawable.TransitionDrawable;
        });
    }

    @Test
    public void bannersAreShownAndAClickOpensTheirScene() throws Exception {
        final MainPagerFragment store = openLauncher();
        waitFor(() -> store.loader != null && store.loader.imageSwitcher != null
                && store.loader.imageSwitcher.getVisibility() == View.VISIBLE);
        // Three banner items load, and their images are saved under Config.rootDir.
        assertEquals(3, store.loader.items.size());
        assertTrue(new File(Config.rootDir + "/DockLock_Full/banner/banner_2.png").exists());

        store.loader.imageSwitcher.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Recorded starts are skipped until the first SceneDetailActivity intent, which must carry
        // scene id 104 from the clicked banner.
        while (opened != null && !SceneDetailActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(104, opened.getIntExtra("sceneId", 0));
    }
}
