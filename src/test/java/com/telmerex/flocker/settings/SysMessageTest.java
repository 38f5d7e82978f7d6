/*
 * Robolectric test of the system message screen, plus the helper that answers a screen's bind to
 * the lock service. Messages are inserted through the message provider before the screen is built;
 * the test then checks the unread count, the listed rows and their times, the hidden icon, and the
 * screen a tapped row opens.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.SysMessageManager;
import com.telmerex.flocker.common.provider.MessageContract;
import com.telmerex.flocker.lockscreen.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The message screen lists the stored messages of the types it knows with their time, empties
 * the table, and opens what a tapped message points at.
 */
@RunWith(RobolectricTestRunner.class)
public class SysMessageTest {

    /** As on a device, a settings screen's bind to the lock service gets the city binder. */
    static void answerLockServiceBind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE").setClass(app, CoreService.class);
        // The binder comes from a freshly created CoreService; ShareTest calls this helper as
        // well.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(CoreService.class, bind).create().get().onBind(bind));
    }

    /**
     * Inserts one message row through the provider, using the column names the screen reads.
     */
    private static void store(long id, String title, int action, String params, long time) {
        ContentValues v = new ContentValues();
        v.put("msg_id", id);
        v.put("title", title);
        v.put("action", action);
        v.put("action_params", params);
        v.put("createtime", time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MessageContract.contentUri, v);
    }

    @Test
    public void messagesAreListedWithTheirTimeClearedAndOpened() {
        // A fixed timestamp lets the expected time text be formatted here the same way the row
        // shows it.
        long time = 1700000000000L;
        answerLockServiceBind();
        // Actions 1 and 10000 are listed while action 9 is not, so two rows remain: "New scene" at
        // row 0 and "Welcome", the earlier one, at row 1.
        store(1, "New scene", 1, "101", time);
        store(2, "Unknown kind", 9, "x", time + 1000);
        store(3, "Welcome", 10000, "", time - 1000);
        SysMessageScreenActivity screen = Robolectric.buildActivity(SysMessageScreenActivity.class).setup().get();
        // Opening the screen is expected to mark every stored message read.
        assertEquals(0, SysMessageManager.getUnreadCount(screen));

        ListView list = (ListView) screen.findViewById(R.id.title_list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("New scene", ((TextView) row.findViewById(R.id.it_title)).getText().toString());
        // The pattern is formatted in the default time zone, matching the text expected in the
        // row.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
                ((TextView) row.findViewById(R.id.it_time)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.icon).getVisibility());

        // Tapping row 0 opens the scene from its action_params, with the string "101" read as the
        // int extra 101.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SceneDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("sceneId", 0));
    }
}
