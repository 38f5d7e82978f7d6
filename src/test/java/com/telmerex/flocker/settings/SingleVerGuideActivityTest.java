/*
 * Robolectric test of the guide screen's two buttons: the download button opens a web page for a
 * result and leaves the guide open, while the other button opens the settings list and finishes
 * the guide.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleVerGuideActivityTest {

    @Test
    public void opensTheDownloadPageOrTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SingleVerGuideActivity activity = Robolectric.buildActivity(SingleVerGuideActivity.class,
                new Intent(app, SingleVerGuideActivity.class)).setup().get();

        activity.findViewById(R.id.gotodownload).performClick();
        // The page is opened with startActivityForResult, so it is read from the for-result queue.
        Intent browser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://fl.downloads.example/down_206.html", browser.getDataString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.gotologin).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
