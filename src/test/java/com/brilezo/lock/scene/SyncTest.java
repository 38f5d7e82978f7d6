/*
 * Drives the scene sync code against a local catalogue server and checks what it leaves behind:
 * rows in the saying table, page indexes in DownWordsRms, cached positions in shared preferences,
 * downloaded files, and tasks in the TaskManager singleton. Fetches run on real threads, while
 * their scheduling follows the Robolectric main-looper clock, so the tests alternate moving that
 * clock with short real sleeps. AppConfig, the task manager and the server live across tests, so
 * setUp restores the API URL and executor, and dropTasks removes the position fetcher and the
 * named tasks after each test.
 */
package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.prefs.DownWordsRms;
import com.brilezo.lock.prefs.PositionCache;
import com.brilezo.lock.task.NamedTask;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskCallback;
import com.brilezo.lock.task.TaskManager;
import com.telmerex.flocker.common.provider.SayingContract;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.catalogue.CatalogueServer;

/**
 * Background sync against the catalogue stand-in: greetings, app positions and queued files, with
 * the task clock advanced through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Shared by every test and started once on port 0, so the system picks a free port; setUp
     * reads that port back into the API URL.
     */
    static CatalogueServer server;
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before each test because one test points the URL at port 1 to make fetches fail.
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        AppConfig.appContext = context;
        // The executor is static and created only once, then reused by later tests in the same
        // JVM.
        if (AppConfig.mainExecutor == null) {
            AppConfig.mainExecutor = new TaskPool(2, 8);
        }
    }

    @After
    public void dropTasks() throws Exception {
        // A fetcher counts as busy for 15 s of wall time after its start: the next test starts afresh.
        Field fetcher = SceneSyncManager.class.getDeclaredField("positionFetcher");
        // The static field is cleared by reflection instead of waiting out the 15 s, and the three
        // named tasks are cancelled so a schedule from one test cannot fire in the next.
        fetcher.setAccessible(true);
        fetcher.set(null, null);
        for (String name : new String[] {"task_request_reapp_data", "task_request_temp_reapp_data", "downhertwords"}) {
            Task task = TaskManager.getInstance().findTask(name);
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Polls for up to 20 s of wall time. Each pass first runs whatever background threads have
     * posted to the main looper, then checks the condition, and sleeps 20 ms between passes; it
     * throws AssertionError if the condition never holds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Counts the saying rows of one type through the content provider; the cursor is closed even
     * if counting throws.
     */
    int sayings(int type) {
        Cursor c = context.getContentResolver().query(SayingContract.contentUri, null, "type=?", new String[] {String.valueOf(type)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Reads the stored page index for a type, which the offline test expects to be 0 when nothing
     * was fetched; the DownWordsRms is released in finally.
     */
    static int storedIndex(int type) {
        DownWordsRms rms = new DownWordsRms(AppConfig.appContext);
        try {
            return rms.getValue(type);
        } finally {
            rms.release();
        }
    }

    @Test
    public void greetingsArePagedFromTheStoredIndexIntoTheSayingTable() throws Exception {
        // Rows already present are counted first, so the assertions measure only what these
        // requests add.
        final int before = sayings(1);
        GreetingLoader.requestGreeting(1);
        // The first page moves the stored index from 0 to 20 and adds 20 rows.
        waitFor(() -> storedIndex(1) == 20);
        assertEquals(before + 20, sayings(1));

        // The stand-in holds 23 greetings of type 1: the next request gets the 3 after the index.
        GreetingLoader.requestGreeting(1);
        waitFor(() -> storedIndex(1) == 23);
        assertEquals(before + 23, sayings(1));
    }

    @Test
    public void offlineTheGreetingTaskIsRunAgainWithItsRetries() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final int[] runs = new int[1];
        // Registered before the request, so this callback counts every time the task of that name
        // becomes ready, the first run and each retry alike.
        TaskManager.getInstance().addTask(new NamedTask("downhertwords"), new TaskCallback() {
            @Override
            public void onTaskReady() {
                runs[0]++;
            }
        });

        GreetingLoader.requestGreeting(2);
        // One hour of looper time lets every retry come due without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        // One run and 5 retries, then the task is gone; nothing was asked of the server.
        assertEquals(6, runs[0]);
        assertNull(TaskManager.getInstance().findTask("downhertwords"));
        // Index 0 shows that no page was stored.
        assertEquals(0, storedIndex(2));
    }

    static String cachedPositions(Context context) {
        // Positions are kept as JSON under key "2000" of this preferences file; the value is null
        // until a fetch succeeds.
        return context.getSharedPreferences("RMS@brilezo_position", Context.MODE_PRIVATE).getString("2000", null);
    }

    static void advance(long seconds) {
        // Moves the main-looper clock and runs the tasks that fall due on the way, while
        // background threads keep real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theReappSyncFetchesAndCachesThePositionsOnTime() throws Exception {
        final List<Boolean> results = new ArrayList<Boolean>();
        // Each answer adds its ok flag, so the list shows both how many answers came and whether
        // they succeeded.
        SceneSyncManager.setPositionListener((ok, result) -> results.add(ok));
        // Nothing cached yet: the first run comes 90 s plus up to 299 s after scheduling.
        SceneSyncManager.scheduleReappSync();
        // 89 s is just short of the earliest possible run, at 90 s.
        advance(89);
        assertNull(TaskManager.getInstance().findTask("task_request_temp_reapp_data"));
        assertTrue(results.isEmpty());
        // Step the clock, letting each fetch answer before its retry could come due.
        for (int s = 0; s < 310 && results.isEmpty(); s += 10) {
            // Starting from 89 s, the loop can reach 89 + 310 = 399 s, past the latest possible
            // run at 90 + 299 = 389 s; it stops at the first answer.
            advance(10);
            // The 300 ms real sleep lets the HTTP fetch on its worker thread finish, and the idle
            // that follows delivers its posted result.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Covers an answer that arrives after the last step.
        waitFor(() -> !results.isEmpty());

        // Exactly one true value: a single successful fetch and no second answer.
        assertEquals(Arrays.asList(true), results);
        assertEquals("{\"positions\":[{\"appId\":501,\"appPos\":1},{\"appId\":502,\"appPos\":2},"
                + "{\"appId\":503,\"appPos\":3}]}", cachedPositions(context));
        // The fetch worked, so its retries are dropped; the periodic task stays for its next run.
        assertNull(TaskManager.getInstance().findTask("task_request_temp_reapp_data"));
        assertNotNull(TaskManager.getInstance().findTask("task_request_reapp_data"));
    }

    @Test
    public void aFailedFetchLeavesItsNextRunScheduledUntilTheSyncExpires() throws Exception {
        // Nothing listens on port 1, so every fetch fails to connect.
        System.setProperty("scene.api.url", "http://127.0.0.1:1/api/");
        PositionCache cache = new PositionCache(context);
        // 240000 ms is 4 minutes, so with a 10-minute interval the next run falls due 360 s after
        // scheduling.
        cache.save(System.currentTimeMillis() - 240000, "{}");
        cache.close();
        final List<Boolean> results = new ArrayList<Boolean>();
        SceneSyncManager.setPositionListener((ok, result) -> results.add(ok));
        // Fetched 4 minutes ago: the run comes when the rest of the 10-minute interval is over.
        SceneSyncManager.scheduleReappSync();
        // 358 s is still 2 s short of 360, so no retry task exists yet.
        advance(358);
        assertNull(TaskManager.getInstance().findTask("task_request_temp_reapp_data"));
        // 358 + 12 = 370 s, which passes the due time.
        advance(12);
        waitFor(() -> !results.isEmpty());

        assertEquals(Arrays.asList(false), results);
        // The failed fetch leaves the saved "{}" in place.
        assertEquals("{}", cachedPositions(context));
        // After a failure, the retry task stays scheduled.
        assertNotNull(TaskManager.getInstance().findTask("task_request_temp_reapp_data"));
        // 48 hours plus 600 s of looper time takes the schedule past its expiry; by then the
        // periodic task is gone.
        advance(48 * 3600 + 600);
        assertNull(TaskManager.getInstance().findTask("task_request_reapp_data"));
    }

    @Test
    public void queuedFilesCallBackOncePerKey() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // Served by the catalogue server under /icons/.
        String url = "http://127.0.0.1:" + server.port() + "/icons/scene_101_micro.png";
        File dir = context.getFilesDir();
        SceneSyncManager.enqueueRequest(url, new File(dir, "a.png").getPath(), 1, "k", (ok, code, path) -> calls.add("first"));
        // The same key again replaces the first callback; only one of the two downloads reports.
        SceneSyncManager.enqueueRequest(url, new File(dir, "b.png").getPath(), 2, "k", (ok, code, path) -> calls.add(ok + " " + code + " " + path));
        // Waits until both target files have content and at least one callback has come.
        waitFor(() -> new File(dir, "a.png").length() > 0 && new File(dir, "b.png").length() > 0 && !calls.isEmpty());
        // Half a second more gives a second callback time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(1, calls.size());
        // The callback string starts with the ok flag, so "true " means the download that reported
        // succeeded.
        assertTrue(calls.get(0).startsWith("true "));
    }
}
