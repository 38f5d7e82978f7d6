/*
 * Writes a brightness of 77 and automatic mode into Robolectric's system settings, then checks
 * that the static getters of BrightnessSettings report both values back from the application
 * context.
 */
package com.brilezo.lock.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrightnessSettingsTest {

    @Test
    public void readsSystemBrightnessAndMode() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // The values are written through the platform's Settings.System keys, SCREEN_BRIGHTNESS
        // and SCREEN_BRIGHTNESS_MODE. This ties the getters to those keys and to the AUTOMATIC
        // mode constant.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 77);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        assertEquals(77, BrightnessSettings.getBrightness(context));
        assertTrue(BrightnessSettings.isAutoBrightness(context));
    }
}
