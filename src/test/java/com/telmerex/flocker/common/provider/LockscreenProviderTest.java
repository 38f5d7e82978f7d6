/*
 * Drives the lockscreen ContentProvider through the ContentResolver under Robolectric. The tests
 * cover item URIs keyed by a column, refusal of unknown paths, insert-or-update on a key conflict,
 * and bulk ingest of scene pages and categories with the joined lists built from them. They also
 * cover the custom increase call, change notifications, and the start-up sync of built-in scene
 * 179. The provider loads that scene on a background thread when it starts, so setUp polls for the
 * row before each test and the tests do not race the sync. Small helpers build URIs under the
 * provider authority and minimal scene rows that hold only scene_id and scene_name_cn.
 */
package com.telmerex.flocker.common.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.telmerex.flocker.settings.scene.SceneSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockscreenProviderTest {
    private Context ctx;
    private ContentResolver cr;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
        // The provider's start-up thread writes the built-in scene; let it finish first.
        waitForScene179();
    }

    /**
     * Single-scene URI: the scene id is appended to the new_scene content URI.
     */
    private Cursor scene179() {
        return cr.query(Uri.withAppendedPath(NewSceneContract.contentUri, "179"), null, null, null, null);
    }

    private void waitForScene179() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about five seconds in all. If the row never appears,
        // it returns anyway and the tests then fail on their own assertions.
        for (int i = 0; i < 100; i++) {
            Cursor c = scene179();
            // The cursor is closed on every pass, including the early return.
            try {
                if (c.getCount() == 1) return;
            } finally {
                c.close();
            }
            Thread.sleep(50);
        }
    }

    private static Uri uri(String path) {
        return Uri.withAppendedPath(ProviderContract.authorityUri, path);
    }

    private static ContentValues scene(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("scene_id", id);
        v.put("scene_name_cn", name);
        return v;
    }

    private long settingsVersion() {
        // Settings.System value that the provider raises on each settings write; it reads 0 if it
        // was never set.
        return Settings.System.getLong(cr, "flocker_settings_version", 0);
    }

    @Test
    public void builtInSceneIsLoadedFromItsIniOnStart() {
        Cursor c = cr.query(Uri.withAppendedPath(NewSceneContract.contentUri, "179"),
                SceneSettings.PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        // These values come from the scene's bundled ini: the row is marked in use and is not a
        // DIY built-in.
        assertEquals("Dandelion", c.getString(c.getColumnIndex("scene_name_en")));
        assertEquals("icon179.jpg", c.getString(c.getColumnIndex("scene_big_icon_name")));
        assertEquals(1, c.getInt(c.getColumnIndex("scene_in_use")));
        assertEquals(0, c.getInt(c.getColumnIndex("scene_diy_built_in")));
        c.close();
    }

    @Test
    public void itemUrisReadWriteAndDeleteByTheirKeyColumn() {
        ContentValues v = new ContentValues();
        v.put("msg_id", 42);
        v.put("feedback_content", "hello");
        assertTrue(cr.insert(FeedbackContract.contentUri, v) != null);
        // The item URI is keyed by msg_id, 42, not by the row id.
        Uri item = Uri.withAppendedPath(FeedbackContract.contentUri, "42");
        ContentValues reply = new ContentValues();
        reply.put("reply_content", "thanks");
        assertEquals(1, cr.update(item, reply, null, null));
        Cursor c = cr.query(item, new String[] {"feedback_content", "reply_content"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("hello", c.getString(0));
        assertEquals("thanks", c.getString(1));
        c.close();
        assertEquals(1, cr.delete(item, null, null));
        // A second delete of the same key finds nothing and returns 0.
        assertEquals(0, cr.delete(item, null, null));

        // A text key such as a file name is quoted.
        v = new ContentValues();
        v.put("filename", "a.jpg");
        v.put("path", "/sdcard/a.jpg");
        cr.insert(DiyMediaSetContract.contentUri, v);
        // Without quoting, SQLite would parse a.jpg as column jpg of a table named a, and the
        // lookup would fail.
        c = cr.query(Uri.withAppendedPath(DiyMediaSetContract.contentUri, "a.jpg"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
        assertEquals(1, cr.delete(Uri.withAppendedPath(DiyMediaSetContract.contentUri, "a.jpg"), null, null));
    }

    @Test
    public void unknownUrisAreRefusedAndFailedInsertsGiveNull() {
        // The authority is the provider's own, but the path matches no table.
        Uri bad = Uri.parse("content://com.brilezo.lock.dandelion/nosuchtable");
        try {
            cr.query(bad, null, null, null, null);
            fail("query accepted an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        try {
            cr.delete(bad, null, null);
            fail("delete accepted an unknown URI");
        } catch (IllegalArgumentException expected) {
        }
        // For a matched path, getType returns a directory MIME type ending in that path.
        assertEquals("vnd.android.cursor.dir/com.telmerex.flocker.provider.role", cr.getType(uri("role")));
        // popapp is matched but has no table.
        ContentValues v = new ContentValues();
        v.put("name", "x");
        // The insert returns null instead of throwing when the matched path has no table.
        assertNull(cr.insert(uri("popapp"), v));
    }

    @Test
    public void failedInsertUpdatesByKeyWhenAskedAndSettingsWritesBumpTheVersion() {
        long before = settingsVersion();
        ContentValues v = new ContentValues();
        v.put("name", "lock_sound");
        v.put("value", "on");
        // The first insert returns a URI ending in the new row id, 1 in a fresh database, and
        // raises the settings version by one.
        assertEquals(Uri.withAppendedPath(SettingsContract.contentUri, "1"), cr.insert(SettingsContract.contentUri, v));
        assertEquals(before + 1, settingsVersion());

        v.put("value", "off");
        // A second row with the same name is refused and null comes back. This failed insert does
        // not raise the version, as the total of two below shows.
        assertNull(cr.insert(SettingsContract.contentUri, new ContentValues(v)));
        // With these two flags, a conflicting insert becomes an update of the row whose name
        // matches, and the returned URI ends in that name instead of a row id.
        v.put("update_on_insert_failure", true);
        v.put("update_on_insert_failure_key", "name");
        assertEquals(Uri.withAppendedPath(SettingsContract.contentUri, "lock_sound"), cr.insert(SettingsContract.contentUri, v));
        assertEquals(before + 2, settingsVersion());
        Cursor c = cr.query(Uri.withAppendedPath(SettingsContract.contentUri, "lock_sound"), new String[] {"value"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("off", c.getString(0));
        c.close();

        // bulk: rows with a value are written, rows without one are deleted by name
        ContentValues add = new ContentValues();
        add.put("name", "wifi_only");
        add.put("value", "1");
        ContentValues remove = new ContentValues();
        remove.put("name", "lock_sound");
        // Both rows count toward the return value of 2: one is written, one is deleted.
        assertEquals(2, cr.bulkInsert(SettingsContract.contentUri, new ContentValues[] {add, remove}));
        c = cr.query(SettingsContract.contentUri, new String[] {"name"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("wifi_only", c.getString(0));
        c.close();
    }

    @Test
    public void increaseAddsToAColumnOfEveryRow() {
        ContentValues v = new ContentValues();
        v.put("word", "hi");
        v.put("num", 3);
        cr.insert(SayingContract.contentUri, v);
        Bundle args = new Bundle();
        args.putString("table", "saying");
        args.putString("field", "num");
        args.putInt("increment", 2);
        // The increase method adds the increment to the named column in every row of the table: 3
        // + 2 = 5. It reports false in the result bundle when the table does not exist.
        assertTrue(cr.call(ProviderContract.authorityUri, "increase", null, args).getBoolean("result"));
        Cursor c = cr.query(SayingContract.contentUri, new String[] {"num"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(5, c.getInt(0));
        c.close();
        args.putString("table", "no_table");
        assertFalse(cr.call(ProviderContract.authorityUri, "increase", null, args).getBoolean("result"));
    }

    @Test
    public void pageIngestUpsertsScenesAndTheJoinListsThemInOrder() {
        // isFirstPage starts a fresh page list, and each row is also upserted into new_scene.
        ContentValues first = scene(501, "a");
        first.put("isFirstPage", true);
        assertEquals(2, cr.bulkInsert(ScenesByPageContract.contentUri, new ContentValues[] {first, scene(502, "b")}));
        // a second first page replaces the list but keeps the scenes
        ContentValues again = scene(502, "b2");
        again.put("isFirstPage", true);
        // The second first page clears the old list, so only 502 is listed, with its name updated
        // to b2. Scene 501 stays in new_scene.
        assertEquals(1, cr.bulkInsert(ScenesByPageContract.contentUri, new ContentValues[] {again}));
        Cursor c = cr.query(ScenesByPageContract.contentUri, SceneSettings.PROJECTION, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // These reads rely on column 1 of SceneSettings.PROJECTION being the scene id and column 2
        // the name.
        assertEquals(502, c.getInt(1));
        assertEquals("b2", c.getString(2));
        c.close();
        c = cr.query(Uri.withAppendedPath(NewSceneContract.contentUri, "501"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        ContentValues rec = new ContentValues();
        rec.put("scene_id", 501);
        // A recommended entry holds only a scene id; the query joins new_scene to supply the name.
        assertEquals(1, cr.bulkInsert(RecommendedScenesContract.contentUri, new ContentValues[] {rec}));
        c = cr.query(RecommendedScenesContract.contentUri, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("a", c.getString(c.getColumnIndex("scene_name_cn")));
        c.close();
    }

    @Test
    public void categoryIngestListsScenesPerCategoryCode() {
        ContentValues cat = new ContentValues();
        cat.put("code", 7);
        cat.put("name", "Nature");
        assertEquals(1, cr.bulkInsert(CategoryContract.contentUri, new ContentValues[] {cat}));
        // Ingesting the same category code twice leaves one category row, as the query at the end
        // shows.
        assertEquals(1, cr.bulkInsert(CategoryContract.contentUri, new ContentValues[] {cat}));

        ContentValues s1 = scene(601, "x");
        s1.put("code", 7);
        s1.put("isFirstPage", true);
        // s2 has no code of its own, yet it is listed under 7 with s1, so the batch lists it under
        // the code given in that batch.
        ContentValues s2 = scene(602, "y");
        assertEquals(2, cr.bulkInsert(ScenesByCategoryContract.contentUri, new ContentValues[] {s1, s2}));
        ContentValues other = scene(603, "z");
        other.put("code", 8);
        // Scene 603 goes under code 8 and must not appear in the list for 7.
        cr.bulkInsert(ScenesByCategoryContract.contentUri, new ContentValues[] {other});

        Cursor c = cr.query(Uri.withAppendedPath(ScenesByCategoryContract.contentUri, "7"),
                SceneSettings.PROJECTION, null, null, null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // 601 comes first, the order in which the batch gave it.
        assertEquals(601, c.getInt(1));
        c.close();
        c = cr.query(CategoryContract.contentUri, null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void sceneListQueriesBindTheSelectionArguments() {
        ContentValues s = scene(801, "p");
        s.put("code", 9);
        cr.bulkInsert(ScenesByCategoryContract.contentUri, new ContentValues[] {s});
        // Checks two provider instances, the one the resolver already runs and a second one set up
        // afresh by Robolectric.
        ContentProviderClient client = cr.acquireContentProviderClient(ProviderContract.authorityUri);
        ContentProvider[] providers = {client.getLocalContentProvider(),
                Robolectric.setupContentProvider(LockscreenProvider.class)};
        client.close();
        String[] args = {"p"};
        for (ContentProvider p : providers) {
            for (Uri list : new Uri[] {ScenesByCategoryContract.contentUri,
                    Uri.withAppendedPath(ScenesByCategoryContract.contentUri, "9")}) {
                // The selection uses a ? placeholder on the join alias A. A count of 1 on both the
                // whole list and the per-code list shows that the argument p is bound in each
                // query.
                Cursor c = p.query(list, null, "A.scene_name_cn=?", args, null);
                assertEquals(1, c.getCount());
                c.close();
            }
        }
    }

    @Test
    public void sceneUpdatesRefreshTheCategoryLists() {
        cr.bulkInsert(NewSceneContract.contentUri, new ContentValues[] {scene(701, "old")});
        final boolean[] changed = {false};
        // The observer watches the category list URI, not the new_scene URI that is updated, so
        // the flag shows that the provider also notifies the lists built from scenes.
        cr.registerContentObserver(ScenesByCategoryContract.contentUri, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ContentValues v = new ContentValues();
        v.put("scene_get_time", 5L);
        // The update selects by scene_id and touches one row.
        assertEquals(1, cr.update(NewSceneContract.contentUri, v, "scene_id=?", new String[] {"701"}));
        assertTrue(changed[0]);
        // bulk on new_scene updates an existing scene rather than failing
        assertEquals(1, cr.bulkInsert(NewSceneContract.contentUri, new ContentValues[] {scene(701, "new")}));
    }

    @Test
    public void refreshKeepsACurrentBuiltInSceneAndReloadsAStaleOne() {
        ContentProviderClient client = cr.acquireContentProviderClient(ProviderContract.authorityUri);
        // Uses the running provider instance so the sync writes to the same database. run() is
        // called directly on the test thread, so no waiting is needed.
        LockscreenProviderdandelion provider = (LockscreenProviderdandelion) client.getLocalContentProvider();
        client.close();
        Uri item = Uri.withAppendedPath(NewSceneContract.contentUri, "179");
        ContentValues v = new ContentValues();
        v.put("scene_name_en", "Renamed");
        // Only the English name changes here, and a sync run leaves the row as it is.
        cr.update(item, v, null, null);
        new DandelionSceneSyncThread(provider).run();
        Cursor c = cr.query(item, new String[] {"scene_name_en", "scene_in_use"}, null, null, null);
        c.moveToFirst();
        assertEquals("Renamed", c.getString(0));
        c.close();

        // The current scene becomes 501 and the icon name is changed. The next sync reloads 179
        // from its ini, which restores the English name, and leaves scene_in_use at 0.
        ctx.getSharedPreferences("default_shared_prefs", Context.MODE_PRIVATE).edit()
                .putInt("key_pref_current_scene_id", 501).commit();
        v.put("scene_big_icon_name", "stage1.jpg");
        cr.update(item, v, null, null);
        new DandelionSceneSyncThread(provider).run();
        c = cr.query(item, new String[] {"scene_name_en", "scene_in_use"}, null, null, null);
        c.moveToFirst();
        assertEquals("Dandelion", c.getString(0));
        assertEquals(0, c.getInt(1));
        c.close();
    }
}
