/*
 * Robolectric tests of the update flow, run against a local HTTP server that is started once for
 * the class and serves files under stubs/standin/catalogue/data. VersionDownloadActivity acts on
 * the action extra of its intent: these tests use 1 for the check, 2 after a failed download, 3
 * after a finished one and 4 for the release notes. The download tests store a release under id
 * 100 in DownloadRecord, start VersionDownService for it and poll with waitFor until the service
 * starts its next screen.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brilezo.lock.prefs.DownloadRecord;
import com.telmerex.flocker.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.catalogue.CatalogueServer;

/**
 * The update screen and the update download, against the update route of the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    static CatalogueServer server;
    static String base;
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so base is built from the port actually
        // bound.
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Set before any screen builds its request, so the check goes to the local server.
        System.setProperty("scene.api.url", base + "api/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Checks the condition first, then sleeps 20 ms and advances the main looper by 50 ms per
     * round so posted results are delivered; it fails once 15 s of wall time have passed.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    VersionDownloadActivity open(int action) {
        return Robolectric.buildActivity(VersionDownloadActivity.class, new Intent().putExtra("action", action)).setup().get();
    }

    @Test
    public void manualCheckShowsTheUpdateAndConfirmingStartsItsDownload() throws Exception {
        // The settings list's update item starts the manual check.
        SettingScreensTest.click(Robolectric.buildActivity(SettingsActivity.class).setup().get(), "prefs_update");
        // The update item is expected to start the screen with action 1, the manual check.
        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(1, check.getIntExtra("action", 0));
        final VersionDownloadActivity a = Robolectric.buildActivity(VersionDownloadActivity.class, check).setup().get();
        // The loading dialog is cleared once the check's answer has been handled.
        waitFor(() -> a.loadingDialog == null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.1", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("New weather scenes."));
        // Confirming is expected to start VersionDownService for id 100 and to record the served
        // URL and version name under that id.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VersionDownService.class.getName(), service.getComponent().getClassName());
        assertEquals(100, service.getIntExtra("id", 0));
        DownloadRecord dr = new DownloadRecord(app);
        assertEquals(base + "update/dandelion-1.1.apk", dr.getUrl(100));
        assertEquals("1.1", dr.getVersionName(100));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noUpdateAndNoNetworkShowTheirMessages() throws Exception {
        // With the installed versionCode raised to 2, the served release is expected not to count
        // as newer, giving the up-to-date toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        final VersionDownloadActivity a = open(1);
        waitFor(() -> a.loadingDialog == null);
        assertEquals(app.getString(R.string.update_newest_version), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // Without an active network, no loading dialog appears; the "No network" dialog is shown
        // instead, and its negative button finishes the screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VersionDownloadActivity offline = open(1);
        assertNull(offline.loadingDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isFinishing());
    }

    @Test
    public void downloadShowsProgressAndEndsOnTheInstallStep() throws Exception {
        DownloadRecord dr = new DownloadRecord(app);
        dr.setRelease(100, 2, "1.1", "notes", base + "update/dandelion-1.1.apk");
        Robolectric.buildService(VersionDownService.class, new Intent().putExtra("id", 100)).create().startCommand(0, 1);
        // peekNextStartedActivity leaves the intent queued, so the following get still returns it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // A finished download is expected to open action 3, set status 4 and leave a file the same
        // size as the served one.
        assertEquals(3, next.getIntExtra("action", 0));
        assertEquals(4, dr.getStatus(100));
        File apk = new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Down/dandelion-1.1.apk");
        assertEquals(new File("stubs/standin/catalogue/data/update/dandelion-1.1.apk").length(), apk.length());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(100);
        // While downloading, notification 100 is ongoing, opens action 4 and carries a progress
        // above zero, read by applying its RemoteViews.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(4, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("action", 0));
        ProgressBar bar = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.content_view_progress);
        assertTrue(bar.getProgress() > 0);

        // Action 3 is expected to open the package installer view for the downloaded file and
        // cancel notification 100.
        VersionDownloadActivity install = Robolectric.buildActivity(VersionDownloadActivity.class, next).setup().get();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(apk, new File(view.getData().getPath()));
        assertNull(shadowOf(nm).getNotification(100));
        assertTrue(install.isFinishing());
    }

    @Test
    public void failedDownloadOpensUpdateFailedAndRetryDownloadsAgain() throws Exception {
        DownloadRecord dr = new DownloadRecord(app);
        // A missing file is expected to open action 2, set status 3, leave no partial file and
        // cancel the notification.
        dr.setRelease(100, 2, "1.1", "notes", base + "update/missing.apk");
        Robolectric.buildService(VersionDownService.class, new Intent().putExtra("id", 100)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("action", 0));
        assertEquals(3, dr.getStatus(100));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DockLock_Full/Down/missing.apk").exists());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(100));

        VersionDownloadActivity failed = Robolectric.buildActivity(VersionDownloadActivity.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The Dandelion Lock update could not be downloaded.", shadowOf(dialog).getMessage().toString());
        // Retrying is expected to start VersionDownService again and finish the failure screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VersionDownService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(failed.isFinishing());
    }

    @Test
    public void releaseNotesOfADownloadedUpdateOfferItsInstall() throws Exception {
        DownloadRecord dr = new DownloadRecord(app);
        // The notes' \r\n breaks are expected to show as \n lines under "Version 1.1", and status
        // 4 together with an existing file makes the screen offer Install.
        dr.setRelease(100, 2, "1.1", "Faster.\r\nSmaller.", base + "update/dandelion-1.1.apk");
        dr.setStatus(100, 4);
        File apk = new File(com.telmerex.flocker.common.AppUtils.getExternalDir("/DockLock_Full/Down/"), "dandelion-1.1.apk");
        apk.createNewFile();
        VersionDownloadActivity notes = open(4);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dandelion Lock – what's new", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.1\nFaster.\nSmaller.", shadowOf(dialog).getMessage().toString());
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(notes.isFinishing());
    }
}
