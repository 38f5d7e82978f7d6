/*
 * Checks, under Robolectric, how location results reach the app: creating the lock-screen service
 * saves a located city in the system preferences, and a LocationHelper built directly reports to a
 * main-looper Handler. The located city comes from a system property keyed by LocationClient.CITY.
 * Each test sets that property, and the @After method clears it so a city cannot leak into the
 * next test. Results arrive as messages posted to the main looper, so each test idles that looper
 * before it reads them.
 */
package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final List<Object> results = new ArrayList<Object>();
    /**
     * Collects what the helper sends. Every message must have what equal to 1, so a message of any
     * other kind fails inside handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(1, msg.what);
            results.add(msg.obj);
        }
    };

    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.CITY);
    }

    @Test
    public void locatedCityIsSavedAsTheCity() {
        System.setProperty(LocationClient.CITY, "杭州市");
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
        // Runs the messages posted while the service was created, so the location answer is
        // handled before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = CachedPreferences.getSystemPreferences(RuntimeEnvironment.getApplication());
        // The saved name drops the final character of the located name, and the code is looked up
        // from that shorter name; -1 is only the fallback for a missing key.
        assertEquals("杭州", prefs.getString("prefs_city_gpsname", null));
        assertEquals(101210101, prefs.getInt("prefs_city_code", -1));
        service.destroy();
    }

    @Test
    public void failedLocationIsRetriedThreeTimesThenReported() {
        // No city property is set in this test, so every location attempt fails.
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication(), handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The first answer and three retries failed: one report, with the failure type.
        assertEquals(1, results.size());
        assertEquals(62, results.get(0));
        // The retry counter is back at zero once the failure has been reported.
        assertEquals(0, helper.count);

        // A later fix is sent as the city name.
        System.setProperty(LocationClient.CITY, "上海市");
        // requestLocation returns 0 while the helper runs and 1 after stop(), as the last
        // assertion shows.
        assertEquals(0, helper.requestLocation(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海市", results.get(1));

        helper.stop();
        assertEquals(1, helper.requestLocation(true));
    }
}
