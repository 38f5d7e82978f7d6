/*
 * Tests the recommended-apps list and the app detail screen against a CatalogueServer shared by
 * the class. Helpers fake an installed package with a launcher activity, read the URI of the
 * newest DownloadManager request, and read the resource an ImageView's drawable was created from.
 * A row or detail toggle shows a launch icon when its package is installed and a download icon
 * otherwise, and clicking it either starts the app or queues the APK download. Other tests cover
 * the offline and server-error empty states with tap-to-retry, an app without screenshots, and
 * cell reuse in the screenshot strip.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.data.AppDao;
import com.telmerex.flocker.common.data.AppItem;
import com.telmerex.flocker.settings.widget.EmptyState;
import com.telmerex.flocker.settings.widget.NewHorizontalListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;

import standin.catalogue.CatalogueServer;

/**
 * The recommended-apps list and an app's detail screen, against the catalogue stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendedAppsTest {
    /**
     * The server is started once for the class. apiUrl is kept so that a test which repoints
     * scene.api.url can restore it.
     */
    static CatalogueServer server;
    static String apiUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CatalogueServer(0, new File("stubs/standin/catalogue/data")).start();
        apiUrl = "http://127.0.0.1:" + server.port() + "/api/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // The property is set before each test because a test may change it.
        System.setProperty("scene.api.url", apiUrl);
        com.telmerex.flocker.NativeGraphics.prepare();
    }

    /** A package with a launcher activity, as the package manager lists it. */
    static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // The component is registered first so the filter has an activity to attach to. The
        // MAIN/LAUNCHER filter is what makes the package appear launchable.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    static Uri lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // Only the most recent request is read, so each call checks the download that the click
        // just before it triggered.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri();
    }

    static int imageOf(View view) {
        // Returns the drawable's source resource id, so assertions compare against R.drawable
        // constants instead of pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listFillsFromTheServerAndEachRowLaunchesOrDownloads() throws Exception {
        install("com.example.notepad");
        final PopAppScreenActivity list = Robolectric.buildActivity(PopAppScreenActivity.class).setup().get();
        // Waits for three apps from the server, and for the app at index 1 to be marked installed.
        // That app is the one for com.example.notepad, installed above.
        SceneStoreTest.waitFor(() -> list.adapter != null && list.adapter.getCount() == 3
                && list.apps.get(1).isInstalled());
        assertEquals("Note Pad", AppDao.getAppById(list, 502).getTitle());
        // The banner switcher appears once its selection is ready, and two of the three apps are
        // selected for it.
        SceneStoreTest.waitFor(() -> list.imageSwitcher.getVisibility() == View.VISIBLE);
        assertEquals(2, list.selectedApps.size());

        // Rows are built straight from the adapter with no convertView, so each one is freshly
        // bound.
        View installed = list.adapter.getView(1, null, list.listView);
        assertEquals(R.drawable.launch_icon, imageOf(installed.findViewById(R.id.action_icon)));
        installed.findViewById(R.id.action_icon).performClick();
        assertEquals("com.example.notepad", shadowOf(list).getNextStartedActivity().getComponent().getPackageName());
        View missing = list.adapter.getView(0, null, list.listView);
        assertEquals(R.drawable.exchange_icon, imageOf(missing.findViewById(R.id.action_icon)));
        missing.findViewById(R.id.action_icon).performClick();
        // The queued download's path is the package name plus .apk under /downloads.
        assertEquals("/downloads/com.example.weathernow.apk", lastDownload().getPath());

        // The banner header is row 0, so row 3 is the third app.
        list.listView.performItemClick(null, 3, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailPopAppScreenActivity.class.getName(), detail.getComponent().getClassName());
        // The third app has id 503, which reaches the detail screen as the appId extra.
        assertEquals(503, detail.getIntExtra("appId", 0));
    }

    @Test
    public void offlineThenServerErrorStatesAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the retry phases.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        final PopAppScreenActivity list = Robolectric.buildActivity(PopAppScreenActivity.class).setup().get();
        SceneStoreTest.waitFor(() -> list.emptyView.getState() == EmptyState.NETWORK_ERROR);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, a path the server does not serve must end in the server-error
        // state, not the network-error state.
        System.setProperty("scene.api.url", "http://127.0.0.1:" + server.port() + "/missing/");
        // Tapping the empty view retries the load.
        list.emptyView.performClick();
        SceneStoreTest.waitFor(() -> list.emptyView.getState() == EmptyState.SERVER_ERROR);

        System.setProperty("scene.api.url", apiUrl);
        list.emptyView.performClick();
        SceneStoreTest.waitFor(() -> list.adapter != null && list.adapter.getCount() == 3);
        // Once rows arrive, the empty view is hidden.
        assertEquals(View.GONE, list.emptyView.getVisibility());
    }

    /**
     * Builds an AppItem whose download URL ends in /downloads/<pkg>.apk. screens is a
     * comma-separated list of screenshot URLs, and an empty string gives an app with no screenshot
     * strip adapter.
     */
    static AppItem app(int id, String pkg, String screens) {
        AppItem app = new AppItem();
        app.setAppId(id);
        app.setAppName("App " + id);
        app.setAppDescription("About app " + id);
        app.setAppPackage(pkg);
        app.setAppUrl("http://127.0.0.1/downloads/" + pkg + ".apk");
        app.setAppScreenUrl(screens);
        return app;
    }

    @Test
    public void detailShowsTheAppAndItsToggleLaunchesOrDownloadsAsThePackageComesAndGoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppDao.insertOrMarkApps(context, Arrays.asList(app(7, "com.example.seven", "http://127.0.0.1/a.png,http://127.0.0.1/b.png")));
        install("com.example.seven");
        final DetailPopAppScreenActivity detail = Robolectric.buildActivity(DetailPopAppScreenActivity.class,
                new Intent().putExtra("appId", 7)).setup().get();
        assertEquals("App 7", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        // Two screenshot URLs give three cells: position 0 holds the text, followed by one cell
        // per screenshot.
        NewHorizontalListView strip = (NewHorizontalListView) detail.findViewById(R.id.horizontal_list);
        assertEquals(3, strip.getAdapter().getCount());
        assertTrue(strip.getChildCount() > 0);
        final View toggle = detail.findViewById(R.id.toggle_enabled);
        // The toggle's icon is set asynchronously once the installed state is known, so it is
        // polled.
        SceneStoreTest.waitFor(() -> imageOf(toggle) == R.drawable.app_enabled);
        toggle.performClick();
        assertEquals("com.example.seven", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());

        // The package is removed and PACKAGE_REMOVED is broadcast, so the screen hears of the
        // change and finds the package gone. The toggle then switches to the download icon.
        shadowOf(context.getPackageManager()).removePackage("com.example.seven");
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.seven")));
        SceneStoreTest.waitFor(() -> imageOf(toggle) == R.drawable.app_disabled);
        toggle.performClick();
        assertEquals("/downloads/com.example.seven.apk", lastDownload().getPath());
    }

    @Test
    public void detailOfAnAppWithoutScreenshotsResumes() throws Exception {
        AppDao.insertOrMarkApps(RuntimeEnvironment.getApplication(), Arrays.asList(app(8, "com.example.eight", "")));
        DetailPopAppScreenActivity detail = Robolectric.buildActivity(DetailPopAppScreenActivity.class,
                new Intent().putExtra("appId", 8)).setup().pause().resume().get();
        assertNull(((NewHorizontalListView) detail.findViewById(R.id.horizontal_list)).getAdapter());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDetailCellReusedBetweenTheTextAndAScreenshotShowsEachInTurn() throws Exception {
        AppDao.insertOrMarkApps(RuntimeEnvironment.getApplication(), Arrays.asList(app(9, "com.example.nine", "http://127.0.0.1/a.png")));
        DetailPopAppScreenActivity detail = Robolectric.buildActivity(DetailPopAppScreenActivity.class,
                new Intent().putExtra("appId", 9)).setup().get();
        ListAdapter strip = ((NewHorizontalListView) detail.findViewById(R.id.horizontal_list)).getAdapter();
        // The text cell from position 0 is passed back as convertView for position 1. The adapter
        // must therefore switch a reused view to screenshot mode, hiding scroll, and back again
        // for position 0, showing label.
        View cell = strip.getView(1, strip.getView(0, null, null), null);
        assertEquals(View.GONE, cell.findViewById(R.id.scroll).getVisibility());
        strip.getView(0, cell, null);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.label).getVisibility());
    }
}
