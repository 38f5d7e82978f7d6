/*
 * Exercises the static data-access helpers against the app's content provider under Robolectric.
 * Each test writes through one helper and reads back either through the same helper or through a
 * raw ContentResolver query on a contract URI. Together they pin what callers rely on: the order
 * of returned lists, which rows are counted, how a repeat save of the same key is merged, and that
 * null input gives false or null instead of throwing. Robolectric gives each test a fresh
 * application, so every count is measured from an empty database.
 */
package com.telmerex.flocker.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.brilezo.lock.object.json.JsonDiyConfig;
import com.google.gson.Gson;

import com.telmerex.flocker.common.provider.MessageContract;
import com.telmerex.flocker.common.provider.NewPopAppContract;
import com.telmerex.flocker.common.provider.UserDataServiceContract;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a cell with only its id and time set. The loop below uses the id as the time, so a
     * lower id means an older cell.
     */
    private static CellItem cell(int id, long time) {
        CellItem c = new CellItem();
        c.setCellId(id);
        c.setTime(time);
        return c;
    }

    @Test
    public void cellCacheCountsHitsAndEvictsTheLeastSeenPastThirtyRows() {
        // Fills the cache with 31 distinct cells, ids 1 to 31.
        for (int id = 1; id <= 31; id++) {
            assertTrue(CellDao.saveCell(ctx, cell(id, id)));
        }
        // A repeat save of id 1 updates the existing row's hit count, which reads back as 1,
        // instead of adding a row.
        assertTrue(CellDao.saveCell(ctx, cell(1, 1)));
        assertEquals(1, CellDao.getCell(ctx, 1).getLocTimes());
        // Adding id 32 pushes the cache past its limit. Id 2, the oldest cell with no hits, is
        // removed, while id 1 stays because of its hit even though it is older.
        assertTrue(CellDao.saveCell(ctx, cell(32, 32)));
        assertNull(CellDao.getCell(ctx, 2));
        assertNotNull(CellDao.getCell(ctx, 1));
        assertNotNull(CellDao.getCell(ctx, 32));
        assertFalse(CellDao.saveCell(ctx, null));
    }

    @Test
    public void savedFeedbackIsUpdatedByIdAndListedNewestFirst() {
        FeedbackItem a = new FeedbackItem();
        a.setMsgId(1);
        a.setFeedbackContent("first");
        FeedbackItem b = new FeedbackItem();
        b.setMsgId(2);
        b.setFeedbackContent("second");
        // Rows are keyed by msg id. The second save of a carries the reply and replaces a's row,
        // so two rows remain, not three.
        assertTrue(FeedbackDao.saveFeedbacks(ctx, Arrays.asList(a, b)));
        a.setReplyContent("answered");
        a.setReplyStatus(2);
        assertTrue(FeedbackDao.saveFeedbacks(ctx, Arrays.asList(a)));
        List<FeedbackItem> all = FeedbackDao.getAllFeedbacks(ctx);
        assertEquals(2, all.size());
        // b, saved with msg id 2, comes first; a follows with its reply content.
        assertEquals(2, all.get(0).getId());
        assertEquals("first", all.get(1).getContent());
        assertEquals("answered", all.get(1).getReply());
        // Only a has a reply, so exactly one row is listed as replied.
        assertEquals(1, FeedbackDao.getRepliedFeedbacks(ctx).size());
        assertFalse(FeedbackDao.saveFeedbacks(ctx, null));
    }

    @Test
    public void deskAppsCountOnlyPositionedOnes() {
        FastAppItem a = new FastAppItem();
        a.setPackageName("p.a");
        a.setClassName("A");
        FastAppItem b = new FastAppItem();
        b.setPackageName("p.b");
        b.setClassName("B");
        // Only b has a position. a is saved without one and is left out of the count.
        b.setAppPosition(2);
        assertTrue(FastAppDao.insertItems(ctx, Arrays.asList(a, b)));
        assertEquals(1, FastAppDao.countPositioned(ctx));
        a.setAppPosition(1);
        // The update matches a's existing row, so the count rises to 2 and itemExists still finds
        // a single a.
        FastAppDao.updateItem(ctx, a);
        assertEquals(2, FastAppDao.countPositioned(ctx));
        assertTrue(FastAppDao.itemExists(ctx, a));
    }

    @Test
    public void recordIsStoredAsOneRow() {
        RecordItem r = new RecordItem();
        r.cellId = 9;
        r.minuteSection = 3;
        assertTrue(RecordDao.insertRecord(ctx, r));
        assertFalse(RecordDao.insertRecord(ctx, null));
        // Reads the row back by its raw column names to check how the fields map to columns.
        Cursor c = ctx.getContentResolver().query(UserDataServiceContract.contentUri,
                new String[] {"cell_id", "minute_section"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(9, c.getInt(0));
        assertEquals(3, c.getInt(1));
        c.close();
    }

    @Test
    public void citiesFromTheBundledListAreFoundByName() {
        // Looked up by name in the bundled city list; the code, parent id and sort key all come
        // from that list.
        CityInfo city = CityDatabase.findCity(ctx, "深圳");
        assertEquals(101280601, city.getCode());
        assertEquals(101280000, city.getParentId());
        assertEquals("shenzhen", city.getSortKey());
        // An unknown name returns null instead of throwing.
        assertNull(CityDatabase.findCity(ctx, "Atlantis"));
    }

    @Test
    public void systemMessagesAreListedNewestFirstAndCounted() {
        // An empty table gives zero unread.
        assertEquals(0, SysMessageManager.getUnreadCount(ctx));
        ContentValues v = new ContentValues();
        v.put("msg_id", 1);
        v.put("title", "old");
        v.put("action", 3);
        v.put("action_params", "http://example.com/");
        v.put("createtime", 10);
        // The same ContentValues is reused for both rows, so the second row keeps action 3 and the
        // same parameters.
        ctx.getContentResolver().insert(MessageContract.contentUri, v);
        v.put("msg_id", 2);
        v.put("title", "new");
        v.put("createtime", 20);
        ctx.getContentResolver().insert(MessageContract.contentUri, v);
        // Sorted by createtime, highest first: 20 comes before 10.
        List<SysMessageItem> all = SysMessageManager.getAllMessages(ctx);
        assertEquals("new", all.get(0).getTitle());
        assertEquals(3, all.get(1).getType());
        assertEquals("http://example.com/", all.get(1).getAction());
        // Both inserted rows count as unread.
        assertEquals(2, SysMessageManager.getUnreadCount(ctx));
    }

    @Test
    public void popAppsAreReadByIdAndMarkedInUseWhenListedAgain() {
        AppItem app = new AppItem();
        app.setAppId(5);
        app.setAppName("Notes");
        app.setAppDescription("Take notes");
        app.setAppPackage("com.example.notes");
        // The first call inserts the app. The same call again marks the existing row in use
        // instead of adding a second row.
        assertTrue(AppDao.insertOrMarkApps(ctx, Arrays.asList(app)));
        AppItem read = AppDao.getAppById(ctx, 5);
        assertEquals("Notes", read.getTitle());
        assertEquals("Take notes", read.getSummary());
        assertEquals("com.example.notes", read.getPackageName());
        assertTrue(AppDao.insertOrMarkApps(ctx, Arrays.asList(app)));
        Cursor c = ctx.getContentResolver().query(NewPopAppContract.contentUri,
                new String[] {"app_in_use"}, "app_id=?", new String[] {"5"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // One row remains for app id 5, now with app_in_use set to 1.
        assertEquals(1, c.getInt(0));
        c.close();
        assertNull(AppDao.getAppById(ctx, 6));
    }

    @Test
    public void diyConfigIsKeptAsJsonByResourceIdAndSavedToItsFile() {
        // Mounted external storage lets the config also be written as a file under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gson gson = new Gson();
        assertTrue(DiyConfigDao.insertConfig(ctx,
                gson.fromJson("{\"resid\":\"w1\",\"resType\":2,\"state\":1}", JsonDiyConfig.class)));
        assertEquals(2, DiyConfigDao.getConfig(ctx, "w1").getResType());
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "DockLock_Full/Scene1/Config/w1_Config.ini").exists());
        // An update by resid sets state to 3; this JSON carries no resType.
        assertTrue(DiyConfigDao.updateConfig(ctx,
                gson.fromJson("{\"resid\":\"w1\",\"state\":3}", JsonDiyConfig.class)));
        assertEquals(3, DiyConfigDao.getConfig(ctx, "w1").getState());
        assertNull(DiyConfigDao.getConfig(ctx, "w2"));
    }

    @Test
    public void mediaIsListedOldestFirstAndFoundByPath() {
        new com.brilezo.lock.prefs.DiyRms(ctx).setLabel("/m/b.mp3");
        // Rows are inserted newest first, so the ascending order of the result comes from sorting
        // by createtime, not from insertion order.
        for (String[] row : new String[][] {{"b.mp3", "/m/b.mp3", "20"}, {"a.mp3", "/m/a.mp3", "10"}}) {
            ContentValues v = new ContentValues();
            v.put("filename", row[0]);
            v.put("path", row[1]);
            v.put("createtime", Long.parseLong(row[2]));
            ctx.getContentResolver().insert(
                    com.telmerex.flocker.common.provider.DiyMediaSetContract.contentUri, v);
        }
        List<com.brilezo.lock.object.json.JsonDiyMedia> all = MediaDao.getAllMedia(ctx);
        assertEquals(Arrays.asList("/m/a.mp3", "/m/b.mp3"),
                Arrays.asList(all.get(0).getPath(), all.get(1).getPath()));
        // Lookup by full path: a.mp3 is found and the never-inserted c.mp3 is not.
        assertTrue(MediaDao.containsMediaPath(ctx, "/m/a.mp3"));
        assertFalse(MediaDao.containsMediaPath(ctx, "/m/c.mp3"));
    }
}
