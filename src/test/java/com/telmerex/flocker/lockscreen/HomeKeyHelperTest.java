/*
 * Checks the broadcasts that switching the home-key hold on and off sends to an outside watch
 * service. It also exposes watchEvents so other lockscreen tests can read the same event sequence.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyHelperTest {

    /**
     * Keeps only broadcasts with the watch action and collects their event extras in send order;
     * -1 marks a broadcast that has no event extra.
     */
    static List<Integer> watchEvents(Application app) {
        List<Integer> events = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.yulong.action.YLUIWatchService".equals(intent.getAction())) {
                events.add(intent.getIntExtra("event", -1));
            }
        }
        return events;
    }

    @Test
    public void enablingRepeatsTheWatchEventUntilDisabled() {
        Application app = RuntimeEnvironment.getApplication();
        HomeKeyHelper.toggleHomeKeyTest(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        HomeKeyHelper.toggleHomeKeyTest(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        List<Integer> expected = new ArrayList<Integer>();
        expected.add(4);
        expected.add(2);
        expected.add(2);
        expected.add(3);
        assertEquals(expected, watchEvents(app));
    }
}
