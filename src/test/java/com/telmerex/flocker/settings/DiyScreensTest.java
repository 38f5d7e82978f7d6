/*
 * Exercises the DIY scene list, picture cropper, mask editor, local music picker and face chooser
 * end to end under Robolectric with native graphics, so bitmaps are really decoded, drawn and
 * compressed. Helpers write PNG files, answer an activity's pending picker request with a file
 * Uri, poll a condition while idling the main looper, and seed DIY config rows through the content
 * provider. Each test checks files on external storage, provider rows, stored preferences and the
 * broadcasts recorded by the shadow application.
 */
package com.telmerex.flocker.settings;

import org.robolectric.android.controller.ServiceController;
import com.telmerex.flocker.lockscreen.CoreService;
import android.widget.ListView;
import android.widget.ExpandableListView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppUtils;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.data.DiyConfigDao;
import com.telmerex.flocker.common.provider.DiyResConfigContract;
import com.telmerex.flocker.common.provider.NewSceneContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The DIY picture, mask, face and music screens, opened by their intents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Storage is mounted and native graphics prepared before every test, since each test here
        // reads or writes image or media files under external storage.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        com.telmerex.flocker.NativeGraphics.prepare();
    }

    /**
     * Writes a bitmap of the given size filled with one color, for example 40 by 65 green for the
     * DIY pictures.
     */
    private static File png(File file, int width, int height, int color) throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(file, bitmap);
    }

    /**
     * Creates missing parent folders, then compresses at quality 100, which PNG treats as lossless
     * anyway. The stream is closed even if compression throws.
     */
    private static File png(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Checks up to 250 times, idling the main looper and sleeping 20 ms between checks (about 5
     * s). The final assert fails the test if the condition still does not hold.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The picked image result of the activity's picker request. */
    private static void pick(Activity activity, String action, File file) {
        // Fails if the next started-for-result intent has a different action. Otherwise it
        // delivers RESULT_OK with the file's Uri as the data.
        final ShadowActivity shadow = shadowOf(activity);
        final Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Scans every broadcast recorded so far, so neither their order nor repeats affect the answer.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts a DIY resource row whose JSON content carries only the resid, so later config
     * lookups for that id find a row.
     */
    private void diyConfigRow(String resid) {
        final ContentValues row = new ContentValues();
        row.put("resid", resid);
        row.put("content", "{\"resid\":\"" + resid + "\"}");
        app.getContentResolver().insert(DiyResConfigContract.contentUri, row);
    }

    @Test
    public void diyScenesListDeleteAndReminder() throws Exception {
        final File dir = AppUtils.getExternalDir("/DockLock_Full/diy/");
        // Two DIY pictures, each with a small copy prefixed s_. Picture 200 is made current for
        // type 1 before the screen opens.
        for (String name : new String[] {"100.jg", "s_100.jg", "200.jg", "s_200.jg"}) {
            png(new File(dir, name), 40, 65, Color.GREEN);
        }
        ScapeDiyController.useLocalImg(app, 1, new File(dir, "200.jg").getPath(), new File(dir, "s_200.jg").getPath(), true);
        final DiySceneScreenActivity activity = Robolectric.buildActivity(DiySceneScreenActivity.class).setup().get();
        // Three entries: 200.jg first and current, 100.jg at position 1, and an entry of type 1 at
        // position 2.
        assertEquals(3, activity.adapter.getCount());
        assertEquals("200.jg", activity.sceneList.get(0).scapeName);
        assertTrue(activity.sceneList.get(0).current);
        assertEquals(1, activity.sceneList.get(2).type);

        final GridView grid = (GridView) activity.findViewById(R.id.diy_grid);
        // Long-pressing position 1 and confirming deletes both files of 100.jg, broadcasts the DIY
        // remove action and drops the list to 2 entries.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "100.jg").exists());
        assertFalse(new File(dir, "s_100.jg").exists());
        assertTrue(sent("com.brilezo.lock.scence.diy.remove"));
        assertEquals(2, activity.adapter.getCount());

        // Choosing the reminder dialog's item 1 stores mode 1 in the ReminderPrefs built with 1.
        activity.findViewById(R.id.diy_reminder).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, new ReminderPrefs(app, 1).getMode());
    }

    @Test
    public void pictureIsCroppedAndSavedAsDiyScene1() throws Exception {
        // A 720 by 1280 photo to crop, plus a scene 1 row with get time 0, so the test can see the
        // save write a later time.
        final File photo = png(new File(Config.rootDir, "pick.png"), 720, 1280, Color.BLUE);
        final ContentValues row = new ContentValues();
        row.put("scene_id", 1);
        row.put("scene_get_time", 0L);
        app.getContentResolver().insert(NewSceneContract.contentUri, row);

        final PictureScreenActivity activity = Robolectric.buildActivity(PictureScreenActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        pick(activity, Intent.ACTION_GET_CONTENT, photo);
        waitUntil(() -> activity.confirmLayout.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.picture_save).performClick();
        waitUntil(activity::isFinishing);

        // Saving leaves two files in the DIY folder, and the new wallpaper is exactly
        // AppConfig.screenShortSide pixels wide.
        assertEquals(2, AppUtils.getExternalDir("/DockLock_Full/diy/").list().length);
        final String wallpaper = ScapeDiyController.getCurPath(app, 1).getImageFileName();
        assertEquals(AppConfig.screenShortSide, BitmapFactory.decodeFile(wallpaper).getWidth());
        // try-with-resources closes the cursor. A positive scene_get_time shows the save updated
        // the row that was inserted with 0.
        try (Cursor c = app.getContentResolver().query(NewSceneContract.contentUri, new String[] {"scene_get_time"},
                "scene_id=1", null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(0) > 0);
        }
        // One save is expected to send both the replace and the add broadcasts.
        assertTrue(sent("com.brilezo.lock.scence.diy.replace"));
        assertTrue(sent("com.brilezo.lock.scence.diy.add"));
    }

    @Test
    public void photoUnderTheMaskIsSavedAsTheElementsFace() throws Exception {
        // The template folder gets a transparent 100 by 100 frame and a mask, and the DIY row for
        // 100000 is seeded before the mask screen opens in mode 1.
        final File template = new File(Config.rootDir, "DockLock_Full/Scene1/100000");
        png(new File(template, "frame.png"), 100, 100, Color.TRANSPARENT);
        // The mask's red channel becomes the face's alpha: the right half (black) is cut away.
        final Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        final Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(mask).drawRect(50, 0, 100, 100, black);
        png(new File(template, "mask.png"), mask);
        final File photo = png(new File(Config.rootDir, "photo.png"), 400, 600, Color.BLUE);
        diyConfigRow("100000");

        final Intent intent = new Intent(app, DiyMaskActivity.class).putExtra("imagepath", "/DockLock_Full/Scene1/100000/")
                .putExtra("resid", "100000").putExtra("mode", 1);
        final DiyMaskActivity activity = Robolectric.buildActivity(DiyMaskActivity.class, intent).setup().get();
        pick(activity, Intent.ACTION_GET_CONTENT, photo);
        waitUntil(() -> activity.doneButton.getVisibility() == View.VISIBLE);
        activity.doneButton.performClick();
        waitUntil(activity::isFinishing);

        // The saved face is named in the DIY config and keeps the mask's 100 px width. At (25,50),
        // under the red half, the photo's blue survives; at (75,50), under the black half, the
        // pixel is transparent.
        final String icon = DiyConfigDao.getConfig(app, "100000").getIconName();
        assertNotNull(icon);
        final Bitmap face = BitmapFactory.decodeFile(
                new File(AppUtils.getExternalDir("/DockLock_Full/Scene1/Icons/"), icon).getPath());
        assertEquals(100, face.getWidth());
        assertEquals(Color.BLUE, face.getPixel(25, 50));
        assertEquals(Color.TRANSPARENT, face.getPixel(75, 50));
    }

    @Test
    public void tasksOfACollectedScreenEndQuietlyAndACameraThumbnailIsKept() throws Exception {
        // A task made for no screen stands for one whose screen was collected meanwhile.
        final Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Each task runs its background step and then its post step directly on this thread with
        // no screen to deliver to. Reaching the end without an exception is the check.
        final BitmapSaveTask face = new BitmapSaveTask(null);
        face.onPostExecute(face.doInBackground(new Bitmap[] {thumbnail}));
        final Uri frame = Uri.fromFile(png(new File(Config.rootDir, "frame.png"), 10, 10, Color.RED));
        final LoadMaskBitmapsTask mask = new LoadMaskBitmapsTask(null);
        mask.onPostExecute(mask.doInBackground(frame, frame, frame));
        // The camera task turns a thumbnail given as the "data" extra into a non-empty file and
        // returns its Uri, which the test reads as a path.
        final SaveImageTask camera = new SaveImageTask(null);
        final Uri photo = camera.doInBackground(new Intent().putExtra("data", thumbnail));
        assertTrue(new File(photo.getPath()).length() > 0);
        camera.onPostExecute(photo);
    }

    @Test
    public void localMusicIsStoredAndAnnounced() throws Exception {
        // A ten-byte file beginning with ID3 serves as the song. The media player shadow is told
        // it lasts 1000 ms with no preparation delay.
        final File song = new File(AppUtils.getExternalDir("/Music"), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final DiyLocalMusicActivity activity = Robolectric.buildActivity(DiyLocalMusicActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        final Intent request = shadow.getNextStartedActivityForResult().intent;
        // The screen asks for a chooser result when it opens. Answering with the song Uri makes it
        // save the song, broadcast, and close.
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));

        // The last matching broadcast is kept and must carry the song's path. Exactly one file
        // lands in DockLock_Full/cache.
        Intent saved = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.brilezo.lock.diy.music.save".equals(sent.getAction())) {
                saved = sent;
            }
        }
        assertNotNull(saved);
        assertEquals(song.getPath(), saved.getStringExtra("path"));
        assertEquals(1, new File(Config.rootDir, "DockLock_Full/cache").list().length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faceDialogSavesAStockFaceAndOpensTheMaskScreen() throws Exception {
        // A 64 by 64 stock face, smile.png captioned Smile, is offered through the deffiles and
        // deftexts extras.
        png(new File(Config.rootDir, "DockLock_Full/Scene1/faces/smile.png"), 64, 64, Color.YELLOW);
        diyConfigRow("200000");
        final Intent intent = new Intent(app, DiyFaceDialogActivity.class)
                .putExtra("deffiles", new String[] {"smile.png"}).putExtra("deftexts", new String[] {"Smile"})
                .putExtra("imagepath", "/DockLock_Full/Scene1/faces/").putExtra("resid", "200000");

        // As on a device, the settings screen's bind to the lock service gets the city binder.
        final ServiceController<CoreService> lockService = Robolectric.buildService(CoreService.class).create();
        final Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE").setClass(app, CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), lockService.get().onBind(bind));

        // In the first chooser, list item 0 opens the mask screen in mode 0 for resid 200000.
        final DiyFaceDialogActivity chooser = Robolectric.buildActivity(DiyFaceDialogActivity.class, intent).setup().get();
        final ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_list);
        choices.performItemClick(null, 0, 0);
        final Intent mask = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DiyMaskActivity.class.getName(), mask.getComponent().getClassName());
        assertEquals(0, mask.getIntExtra("mode", -1));
        assertEquals("200000", mask.getStringExtra("resid"));

        // A second chooser expands the stock-face group and clicks flat position 1, which is the
        // first face under the group header. Picking it stores an icon name for 200000 and closes
        // the screen.
        final DiyFaceDialogActivity activity = Robolectric.buildActivity(DiyFaceDialogActivity.class, intent).setup().get();
        final ExpandableListView faces = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.choice_more);
        faces.expandGroup(0);
        faces.performItemClick(null, 1, 0);
        waitUntil(activity::isFinishing);
        assertNotNull(DiyConfigDao.getConfig(app, "200000").getIconName());
        lockService.destroy();
    }
}
