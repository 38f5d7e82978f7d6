/*
 * Checks that DeviceProfile.identify stores brand and model codes in static state, which
 * getBrandCode and getModelCode read back.
 */
package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    @Test
    public void identifiesBrandAndModelIgnoringCase() {
        DeviceProfile.identify("HTC", "HTC Desire S");
        assertEquals(0x30000, DeviceProfile.getBrandCode());
        assertEquals(0x30002, DeviceProfile.getModelCode());
    }

    @Test
    public void emptyInputClearsAnEarlierResult() {
        DeviceProfile.identify("samsung", "GT-I9300");
        assertEquals(0x40000, DeviceProfile.getBrandCode());
        // Each call replaces the earlier result, and an empty brand resets both codes to zero
        // instead of keeping the old match.
        DeviceProfile.identify("", "x");
        assertEquals(0, DeviceProfile.getBrandCode());
        assertEquals(0, DeviceProfile.getModelCode());
    }
}
