package com.brilezo.lock.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.event.TaskPool;
import com.brilezo.lock.prefs.DownWordsRms;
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
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.catalogue.CatalogueServer;

/**
 * Background sync against the catalogue stand-in: greetings, app positions and queued files, with
 * the task clock advanced through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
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
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        AppConfig.appContext = context;
        if (AppConfig.mainExecutor == null) {
            AppConfig.mainExecutor = new TaskPool(2, 8);
        }
    }

    @After
    public void dropTasks() {
        for (String name : new String[] {"task_request_reapp_data", "task_request_temp_reapp_data", "downhertwords"}) {
            Task task = TaskManager.getInstance().findTask(name);
            if (task != null) {
                task.cancel();
            }
        }
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    int sayings(int type) {
        Cursor c = context.getContentResolver().query(SayingContract.contentUri, null, "type=?", new String[] {String.valueOf(type)}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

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
        final int before = sayings(1);
        GreetingLoader.requestGreeting(1);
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
        shadowOf(cm).setActiveNetworkInfo(null);
        final int[] runs = new int[1];
        TaskManager.getInstance().addTask(new NamedTask("downhertwords"), new TaskCallback() {
            @Override
            public void onTaskReady() {
                runs[0]++;
            }
        });

        GreetingLoader.requestGreeting(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));

        // One run and 5 retries, then the task is gone; nothing was asked of the server.
        assertEquals(6, runs[0]);
        assertNull(TaskManager.getInstance().findTask("downhertwords"));
        assertEquals(0, storedIndex(2));
    }
}
