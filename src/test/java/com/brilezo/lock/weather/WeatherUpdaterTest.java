/*
 * Checks the weather path of the lock service end to end, and its retry limits. The first test
 * saves a city through the binder that CoreService returns from onBind, waits for the live and
 * prediction broadcasts, then reads the widget preferences and StatisticRms. The second test calls
 * the WeatherUpdater retry methods directly, first against a port with no listener and then
 * against a city the catalogue server has no data for, and reads the updater's counters and flags.
 * The server and the scene.api.url property belong to one test each and are cleared in stopServer.
 */
package com.brilezo.lock.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brilezo.lock.prefs.StatisticRms;
import com.brilezo.lock.prefs.WidgetDataWriter;
import com.telmerex.flocker.lockscreen.CityProvider;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import standin.catalogue.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterTest {
    private CatalogueServer server;

    @After
    public void stopServer() {
        // Null when a test ends before starting a server.
        if (server != null) {
            server.stop();
        }
        // Cleared so the next test starts with no URL set.
        System.clearProperty("scene.api.url");
    }

    private static Intent waitForBroadcast(Application app, String action) throws InterruptedException {
        // Makes up to 200 passes of 25 ms, about 5 s of wall time. Each pass drains the main
        // looper so posted broadcasts get sent, and the first intent with the action is returned.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void savedCityWeatherFillsWidgetDataAndBroadcastsBoth() throws Exception {
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate; the binder returned for the START_CORE_SERVICE intent is wrapped
        // as a CityProvider.
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
        CityProvider binder = CityProvider.asInterface(
                service.get().onBind(new Intent("com.telmerex.flocker.START_CORE_SERVICE")));

        // Saving a city updates its weather.
        binder.saveCityName("北京市");

        // Both broadcasts must arrive, but only the live one's extras are checked.
        Intent live = waitForBroadcast(app, "com.brilezo.lock.object.livewether");
        waitForBroadcast(app, "com.brilezo.lock.object.prewether");
        // Code 01 (cloudy) is widget type 2.
        assertEquals(2, live.getIntExtra("WetherType", -1));
        SharedPreferences data = app.getSharedPreferences(WidgetDataWriter.FILE, Context.MODE_PRIVATE);
        // The city was saved as "北京市" but is stored without its last character.
        assertEquals("北京", data.getString("city", null));
        assertEquals(23, data.getInt("temperature", 0));
        // 23 °C is 23 × 9 / 5 + 32 = 73.4 °F, stored as 73.
        assertEquals(73, data.getInt("temperature_alt", 0));
        assertEquals("北京 23°C Cloudy", data.getString("title_line", null));
        assertEquals("北京 73°F Cloudy", data.getString("subtitle_line", null));
        assertEquals("Good air, fine for going out", data.getString("detail_advisory", null));
        assertTrue(data.getString("prediction", "").contains("Light rain"));
        StatisticRms stats = new StatisticRms(app);
        // The counter is read from a new StatisticRms, which is released afterwards.
        assertEquals(1, stats.getRetryCount());
        stats.release();
        service.destroy();
    }

    @Test
    public void failingServerIsRetriedTwiceThenGivenUp() throws Exception {
        int port;
        // Port 0 asks the system for a free port; once the socket is closed nothing listens there,
        // so connections are refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("scene.api.url", "http://127.0.0.1:" + port + "/api/");
        WeatherUpdater updater = new WeatherUpdater(101010100);
        // The assertions straight after these calls expect the counters to be final when they
        // return.
        updater.retryLive();
        updater.retryPrediction();
        // Three attempts each: the first one and two retries.
        assertEquals(3, updater.liveRetries);
        assertEquals(3, updater.predictionRetries);
        // After giving up, nothing is marked done and nothing is still loading.
        assertFalse(updater.liveDone || updater.predictionDone || updater.liveLoading);

        // A city the server has no weather for fails the same way, through onFailure.
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        updater = new WeatherUpdater(101280601);
        updater.retryLive();
        assertEquals(3, updater.liveRetries);
        assertFalse(updater.liveDone);
        // A failed lookup sends no broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
