package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.e;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final List<Object> results = new ArrayList<Object>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            assertEquals(1, msg.what);
            results.add(msg.obj);
        }
    };

    @After
    public void clearLocation() {
        System.clearProperty(e.CITY);
    }

    @Test
    public void failedLocationIsRetriedThreeTimesThenReported() {
        LocationHelper helper = new LocationHelper(RuntimeEnvironment.getApplication(), handler);
        shadowOf(Looper.getMainLooper()).idle();
        // The first answer and three retries failed: one report, with the failure type.
        assertEquals(1, results.size());
        assertEquals(62, results.get(0));
        assertEquals(0, helper.count);

        // A later fix is sent as the city name.
        System.setProperty(e.CITY, "上海市");
        assertEquals(0, helper.getLockValue(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上海市", results.get(1));

        helper.stop();
        assertEquals(1, helper.getLockValue(true));
    }
}
