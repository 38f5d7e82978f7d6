/*
 * Checks that choosing a city saves its name and code in the system preferences while
 * CoreService's binder serves the screen. The service is created by hand and its onBind result is
 * registered for binds to CoreService, so the activity's bind gets a real binder. open builds the
 * screen and polls until its adapter exists.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.settings.model.DetailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChooseCitySettingActivityTest {

    @Test
    public void chosenCityIsSavedThroughTheCityBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                service.get().onBind(new android.content.Intent("com.telmerex.flocker.START_CORE_SERVICE")));
        ChooseCitySettingActivity activity = open();
        // The GPS row (no city located yet), then the cities under one section.
        assertEquals(6, activity.cityListView.getCount());
        DetailItem gps = (DetailItem) activity.cityListView.getItemAtPosition(0);
        assertEquals("Current location", gps.getTitle());
        assertEquals("Not located yet", gps.getSubtitle());
        DetailItem first = (DetailItem) activity.cityListView.getItemAtPosition(1);
        assertEquals("Cities", first.getTitle());
        assertEquals("北京", first.getSubtitle());

        // Clicking position 2 saves 上海 with code 101020100 and finishes the activity.
        shadowOf(activity.cityListView).performItemClick(2);
        SharedPreferences prefs = CachedPreferences.getSystemPreferences(app);
        assertEquals("上海", prefs.getString("prefs_city_name", null));
        assertEquals(101020100, prefs.getInt("prefs_city_code", -1));
        assertTrue(activity.isFinishing());

        // Another city under the same parent code (广州, then 深圳) is saved too.
        shadowOf(open().cityListView).performItemClick(3);
        // Each click uses a freshly opened screen because the previous one has finished. The click
        // at position 4 overwrites the earlier save with 深圳 and 101280601.
        shadowOf(open().cityListView).performItemClick(4);
        assertEquals("深圳", prefs.getString("prefs_city_name", null));
        assertEquals(101280601, prefs.getInt("prefs_city_code", -1));
        service.destroy();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper so results posted
     * from the loading thread are delivered. It returns even if the adapter never appears, and the
     * caller's assertions then fail.
     */
    private static ChooseCitySettingActivity open() throws InterruptedException {
        ChooseCitySettingActivity activity = Robolectric.buildActivity(ChooseCitySettingActivity.class).setup().get();
        for (int i = 0; i < 200 && activity.cityAdapter == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
