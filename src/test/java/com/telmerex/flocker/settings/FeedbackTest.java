/*
 * Drives the suggestion screen against a local CatalogueServer. A typed suggestion is sent and
 * stored through FeedbackDao, and reopening the screen syncs the server's reply into that stored
 * item and into the adapter's row. A second test checks that a field's drawn rounded border
 * follows the width it is laid out at. Each test starts its own server and points the
 * scene.api.url system property at it, then stops the server and clears the property afterwards.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackItem;
import com.telmerex.flocker.settings.widget.SuggestionEditTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import standin.catalogue.CatalogueServer;

/**
 * Feedback is sent to the feedback server (the catalogue stand-in) and its reply comes back with
 * the next sync of the feedback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private CatalogueServer server;

    @Before
    public void startServer() throws Exception {
        // The port is read back from the started server, so the URL follows whatever port it
        // bound.
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/api/");
        // Shared set-up from SysMessageTest, run before any activity is built.
        SysMessageTest.answerLockServiceBind();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("scene.api.url");
    }

    @Test
    public void sentFeedbackIsStoredAndItsReplySyncedIntoTheList() throws Exception {
        final SuggestionSettingActivity first = Robolectric.buildActivity(SuggestionSettingActivity.class).setup().get();
        ((SuggestionEditTextView) first.findViewById(R.id.feedback_content)).setText("Scene download is slow");
        // Clicking this button submits the text, and the screen must finish right away. The row
        // reaches the store asynchronously, so the count is polled rather than asserted.
        first.findViewById(R.id.feedback_posibite_solution).performClick();
        assertTrue(first.isFinishing());
        SceneStoreTest.waitFor(() -> FeedbackDao.getAllFeedbacks(RuntimeEnvironment.getApplication()).size() == 1);

        // A fresh screen starts the sync. The first wait sees the reply reach the database, and
        // the second sees the adapter refresh from it.
        final SuggestionSettingActivity again = Robolectric.buildActivity(SuggestionSettingActivity.class).setup().get();
        SceneStoreTest.waitFor(() -> FeedbackDao.getRepliedFeedbacks(RuntimeEnvironment.getApplication()).size() == 1);
        SceneStoreTest.waitFor(() -> again.adapter.getCount() == 1);
        View row = again.adapter.getView(0, null, null);
        assertEquals("Scene download is slow", ((TextView) row.findViewById(R.id.si_title)).getText().toString());
        List<FeedbackItem> stored = FeedbackDao.getAllFeedbacks(RuntimeEnvironment.getApplication());
        // The row's detail text must equal the stored reply, so what is shown comes from the
        // database copy.
        assertEquals(stored.get(0).getReply(), ((TextView) row.findViewById(R.id.si_detail)).getText().toString());
        assertTrue(stored.get(0).getReply().startsWith("Scenes download over Wi-Fi"));
    }

    @Test
    public void theFieldsBorderFollowsItsSize() {
        final View field = Robolectric.buildActivity(SuggestionSettingActivity.class).setup().get().findViewById(R.id.feedback_contact);
        final RectF border = new RectF();
        // This Canvas subclass records the last rectangle passed to drawRoundRect instead of
        // drawing it.
        final Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                border.set(rect);
            }
        };
        // Drawing at 200 wide and then at 400 wide checks that the border is recomputed on resize
        // rather than kept from the first draw. At 400 wide the right edge sits at 394, 6 pixels
        // inside the view.
        field.layout(0, 0, 200, 60);
        field.draw(canvas);
        field.layout(0, 0, 400, 60);
        field.draw(canvas);
        assertEquals(394f, border.right, 0f);
    }
}
