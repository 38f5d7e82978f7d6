/*
 * Checks the proxy service's short life. Once created, it posts a foreground notification with id
 * 1 and the small lock icon. It stops itself only after the main looper's clock has moved on one
 * second, so the stop is delayed rather than done at once.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceProxyTest {

    @Test
    public void goesForegroundThenStopsAfterASecond() {
        CoreServiceProxy proxy = Robolectric.buildService(CoreServiceProxy.class).create().get();
        assertEquals(1, shadowOf(proxy).getLastForegroundNotificationId());
        assertEquals(R.drawable.p_small_icon, shadowOf(proxy).getLastForegroundNotification().icon);
        assertFalse(shadowOf(proxy).isStoppedBySelf());
        // Moving the paused main looper forward one second runs the pending stop; before this the
        // service still counts as running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(proxy).isStoppedBySelf());
    }
}
