/*
 * Tests the TouchTracker drag threshold, which is scaled by AppConfig.scaleX and scaleY and
 * ignored while the pointer is locked, and its per-move and since-down deltas.
 */
package com.gl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilezo.lock.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchTrackerTest {

	@Test
	public void dragThresholdIsScaledBoxAndIgnoredWhileLocked() {
		// With these scales, 18 px sideways and 30 px down stay inside the threshold, while 31 px
		// down or 18.5 px sideways go past it.
		AppConfig.scaleX = 1.5f;
		AppConfig.scaleY = 2f;
		TouchTracker t = new TouchTracker();
		t.onDown(100, 100, 0);
		t.setPointerLocked(true);
		// The 100 px move made while locked does not count.
		t.onMove(200, 100);
		assertFalse(t.exceedsThreshold());

		t.setPointerLocked(false);
		t.onMove(118, 130);
		assertFalse(t.exceedsThreshold());
		t.onMove(100, 131);
		assertTrue(t.exceedsThreshold());
		t.onMove(81.5f, 100);
		assertTrue(t.exceedsThreshold());
	}

	@Test
	public void moveKeepsStepAndTotalSinceDown() {
		TouchTracker t = new TouchTracker();
		t.onDown(50, 60, 0);
		// The last step, (70,55) to (75,40), is 5 and -15; the total from (50,60) is 25 and -20.
		t.onMove(70, 55);
		t.onMove(75, 40);
		assertEquals(5f, t.getDeltaX(), 0f);
		assertEquals(-15f, t.getDeltaY(), 0f);
		assertEquals(25f, t.getTotalDx(), 0f);
		assertEquals(-20f, t.getTotalDy(), 0f);

		// A new touch starts again from its own point.
		t.onDown(10, 10, 0);
		assertEquals(0f, t.getTotalDx(), 0f);
		assertEquals(0f, t.getDeltaY(), 0f);
	}
}
