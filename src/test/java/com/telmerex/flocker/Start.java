/*
 * Runs the app inside Robolectric as a one-off test and prints what a user would see. The start
 * property is split into a kind, a target and options. Options become intent extras, pushed files,
 * services started at once, broadcasts, picks, or an ordered list of clicks, taps and typing that
 * is applied after the screen opens. settle() pumps the main looper, and for a tap the GL
 * renderers as well, so background work can finish; the activity, service and broadcast queues
 * kept by ShadowApplication are then drained and reported. Each click gets the same pumping and
 * reporting and may replace the current screen, and storage files, lock state and the last toast
 * are printed at the end.
 */
package com.telmerex.flocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilezo.lock.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The start command (README "Start"): Robolectric creates the Application from the manifest, then
 * this opens the launcher activity, or the component named by -Dstart="activity|service|broadcast
 * <class or action> [key=value ...]", prints what the screen shows and saves target/screen.png.
 * push=<file>:<path> copies a file of this machine to that path on the device's external storage
 * first; pick=<file> answers the open screen's request for a file (a picker or the camera) with it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Comes before any screen or loader is created below.
        NativeGraphics.prepare();
        // As on a device, external storage (where scenes are kept) is there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        final DisplayMetrics dm = app.getResources().getDisplayMetrics();
        System.out.println("application " + app.getClass().getName() + " in process "
                + com.telmerex.flocker.common.AppUtils.getProcessName());
        System.out.println("display " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density);

        // A URL given on the command line is kept; otherwise a catalogue server on a free port is
        // started from the stub data and used.
        if (System.getProperty("scene.api.url") == null) {
            final standin.catalogue.CatalogueServer catalogue = new standin.catalogue.CatalogueServer(0,
                    new java.io.File("stubs/standin/catalogue/data")).start();
            System.setProperty("scene.api.url", "http://127.0.0.1:" + catalogue.port() + "/api/");
            System.out.println("scene catalogue stand-in at " + System.getProperty("scene.api.url"));
        }
        final String given = System.getProperty("start", "").trim();
        // Example: -Dstart="click=settings" becomes ["", "", "click=settings"], where the empty
        // kind means the launcher. With no property, "".split gives [""], which also means the
        // launcher, with no options.
        final String[] words = given.split("\\s+");
        // Options alone (./start click=settings) go with the launcher.
        final String[] args = words[0].contains("=")
                ? java.util.stream.Stream.concat(java.util.stream.Stream.of("", ""), java.util.Arrays.stream(words)).toArray(String[]::new)
                : words;
        final Intent intent = new Intent();
        final List<String> sends = new java.util.ArrayList<String>();
        final List<String> picks = new java.util.ArrayList<String>();
        final List<String> clicks = new java.util.ArrayList<String>();
        // Options begin at index 2, after the kind and its target.
        for (int i = 2; i < args.length; i++) {
            // Limit 2 splits at the first "=" only, so values may contain "="; "with=Svc?k=v"
            // gives "with" and "Svc?k=v".
            final String[] kv = args[i].split("=", 2);
            final String v = kv.length > 1 ? kv[1] : "";
            // Taps and typing go into the clicks list with a prefix, so they keep their place
            // among the clicks.
            if (kv[0].equals("tap")) {
                clicks.add("tap=" + v);
            } else if (kv[0].equals("send")) {
                sends.add(v);
            } else if (kv[0].equals("pick")) {
                picks.add(v);
            } else if (kv[0].equals("push")) {
                // The value is "<local file>:<path>", split at the first colon; an existing file
                // at the target is replaced.
                final String[] files = v.split(":", 2);
                final java.io.File to = new java.io.File(android.os.Environment.getExternalStorageDirectory(), files[1]);
                to.getParentFile().mkdirs();
                java.nio.file.Files.copy(new java.io.File(files[0]).toPath(), to.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                System.out.println("push " + files[0] + " to " + to);
            } else if (kv[0].equals("click")) {
                clicks.add(v);
            } else if (kv[0].equals("type")) {
                clicks.add("type=" + v);
            } else if (kv[0].equals("network") && v.equals("none")) {
                // network=none: offline; appversion=N: the installed version code is N.
                shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            } else if (kv[0].equals("appversion")) {
                // The value is parsed as an int; a non-number ends the run with
                // NumberFormatException.
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = Integer.parseInt(v);
            } else if (kv[0].equals("with")) {
                // with=<service class>[?key=value&key=value]: the service starts with those extras.
                final String[] with = v.split("\\?", 2);
                // The service class must be on the classpath, or Class.forName throws.
                final Intent extras = new Intent(app, Class.forName(with[0]));
                // Each pair needs an "=", since e[1] is read.
                for (String pair : with.length > 1 ? with[1].split("&") : new String[0]) {
                    final String[] e = pair.split("=", 2);
                    putExtra(extras, e[0], e[1]);
                }
                // Started now, while the options are parsed, so before the screen opens; settle
                // lets its work finish first.
                Robolectric.buildService(Class.forName(with[0]).asSubclass(Service.class), extras).create().startCommand(0, 1);
                settle();
            } else {
                // Any other key, including network with a value other than none, becomes an extra
                // on the main intent, typed by putExtra.
                putExtra(intent, kv[0], v);
            }
        }
        Activity shown = null;
        if (args[0].isEmpty()) {
            // The first launcher activity of this package is opened; if there is none, nothing is
            // shown.
            final List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setPackage(app.getPackageName()), 0);
            if (!launchers.isEmpty()) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                shown = open(app, intent, launchers.get(0).activityInfo.name);
            }
        } else if (args[0].equals("activity")) {
            shown = open(app, intent, args[1]);
        } else if (args[0].equals("service")) {
            // A started service leaves shown null, so no screen is printed unless the service
            // starts an activity.
            intent.setComponent(new ComponentName(app, args[1]));
            Robolectric.buildService(Class.forName(args[1]).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        } else if (args[0].equals("broadcast")) {
            // A dotted name that loads as a class is sent as an explicit broadcast; anything else,
            // such as an action string, is used as the action.
            if (args[1].contains(".") && exists(args[1])) {
                intent.setComponent(new ComponentName(app, args[1]));
            } else {
                intent.setAction(args[1]);
            }
            app.sendBroadcast(intent);
        } else {
            // An unknown kind fails the test with this usage text.
            throw new IllegalArgumentException("start: activity|service|broadcast <class or action> [key=value ...]");
        }
        // Lets the opened component's work finish before the sends, the picks and the screen dump.
        settle();
        // Broadcasts from send= options go out one at a time, each followed by settle.
        for (String action : sends) {
            System.out.println("broadcast " + action);
            app.sendBroadcast(new Intent(action));
            settle();
        }
        for (String file : picks) {
            pick(app, shown, file);
        }
        // Takes the next queued activity start off the queue; it is opened only when nothing is
        // shown or the shown screen is finishing.
        final Intent started = shadowOf(app).getNextStartedActivity();
        if ((shown == null || shown.isFinishing()) && started != null && started.getComponent() != null) {
            if (shown != null) {
                // A screen that moves on by itself, such as the splash, hands over to the one it opened.
                System.out.println("screen " + shown.getClass().getName() + " opened " + started.getComponent().getClassName());
            }
            shown = open(app, started, started.getComponent().getClassName());
        }

        final ShadowApplication shadowApp = shadowOf(app);
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            System.out.println("receiver " + w.broadcastReceiver.getClass().getName() + " for "
                    + actions(w.intentFilter));
        }
        for (Intent sent : shadowApp.getBroadcastIntents()) {
            System.out.println("broadcast sent " + sent);
        }
        // Services the screen starts run, as the click's do below.
        runStartedServices(shadowApp, "");
        System.out.println("screen metrics: short side " + AppConfig.screenShortSide + ", scale "
                + AppConfig.scaleX + " x " + AppConfig.scaleY + " (max " + AppConfig.scaleMax + ")");
        // The cache's LruCache is found by its field type through reflection, so the field's name
        // does not matter.
        if (app instanceof FLockerApp && ((FLockerApp) app).getBitmapCache() != null) {
            final Object cache = ((FLockerApp) app).getBitmapCache();
            for (Field f : cache.getClass().getDeclaredFields()) {
                if (android.support.v4.util.LruCache.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    System.out.println("bitmap cache: memory " + ((android.support.v4.util.LruCache) f.get(cache)).maxSize() + " KiB");
                }
            }
        }

        // Without an activity nothing is drawn, and clicks, taps and typing are skipped.
        if (shown == null) {
            System.out.println("screen: none (no activity is open)");
            return;
        }
        final View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        dump(root, "  ");
        dumpDialog();
        // createBitmap rejects a zero width or height, so a root that was never laid out still
        // gets a 1×1 bitmap.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // A fade-in starts its clock at its first draw: draw, let 500 ms pass, draw again.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        drawGl(root);
        // Taps and clicks act in their order on the screen open at the time: one that opens another
        // screen of the app hands over to it. click=<view id name> clicks that view of the screen (on a
        // preference screen, a preference's key taps its row); click=ok the OK button of the dialog on top.
        for (String click : clicks) {
            // The broadcast count before this click, so only the broadcasts it caused are printed
            // below.
            final int sent = shadowApp.getBroadcastIntents().size();
            // The dialog on top before the click, which click=ok uses.
            final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (click.startsWith("tap=")) {
                // "tap=x,y" sends down and up 80 ms apart at one point in decor-view pixels;
                // settle then draws GL frames on that screen while the touch is handled.
                final String[] xy = click.substring(4).split(",");
                final long t = android.os.SystemClock.uptimeMillis();
                final View on = shown.getWindow().getDecorView();
                on.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                on.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP,
                        Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                settle(on);
                System.out.println(click.replace('=', ' ') + ": screen " + (shown.isFinishing() ? "closing" : "still open"));
            } else if (click.startsWith("type=")) {
                // type=<view id name>:<text, URL-encoded> enters the text into that view.
                final String[] typed = click.substring(5).split(":", 2);
                ((TextView) shown.findViewById(shown.getResources().getIdentifier(typed[0], "id", shown.getPackageName())))
                        .setText(java.net.URLDecoder.decode(typed[1], "UTF-8"));
                // Typing skips the settling and reporting below.
                continue;
            } else if (click.equals("ok") && dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (shown instanceof android.preference.PreferenceActivity
                    && ((android.preference.PreferenceActivity) shown).findPreference(click) != null) {
                // The row whose adapter item is that very Preference object is the one clicked.
                final android.widget.ListView list = ((android.preference.PreferenceActivity) shown).getListView();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) == ((android.preference.PreferenceActivity) shown).findPreference(click)) {
                        list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    }
                }
            } else {
                // click=ok also lands here when no AlertDialog shows; the name must be a view id
                // on the open screen.
                shown.findViewById(shown.getResources().getIdentifier(click, "id", shown.getPackageName())).performClick();
            }
            // The click's effects run before services, notifications, dialogs and broadcasts are
            // reported.
            settle();
            // Services the click starts run, with what they show in the status bar.
            runStartedServices(shadowApp, "  ");
            // Lists every notification posted so far, not only those this click added; a custom
            // content view is inflated into a FrameLayout so its texts can be printed.
            for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(
                    android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("  notification \"" + n.tickerText + "\"");
                if (n.contentView != null) {
                    printViews(n.contentView.apply(app, new android.widget.FrameLayout(app)));
                }
            }
            final android.app.Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("click " + click + ": dialog " + (top != null && top.isShowing() ? top.getClass().getSimpleName() : "none"));
            for (Intent b : shadowApp.getBroadcastIntents().subList(sent, shadowApp.getBroadcastIntents().size())) {
                System.out.println("  broadcast sent " + b + " " + b.getExtras());
            }
            // A started activity whose class loads becomes the current screen; one with no
            // component or an unknown class is only printed, with its data.
            final Intent next = shadowApp.getNextStartedActivity();
            if (next != null && next.getComponent() != null && exists(next.getComponent().getClassName())) {
                shown = open(app, next, next.getComponent().getClassName());
                System.out.println("  screen now " + shown.getClass().getName());
            } else if (next != null) {
                System.out.println("  activity started " + next + " " + next.getData());
            }
        }
        // After any click, the screen open at that point is dumped again, with its dialog and a GL
        // frame.
        if (!clicks.isEmpty()) {
            final Activity now = shown;
            System.out.println("screen after the clicks: " + now.getClass().getName());
            dump(now.getWindow().getDecorView(), "  ");
            dumpDialog();
            // Any start still queued after the clicks is printed.
            final Intent then = shadowApp.getNextStartedActivity();
            if (then != null) {
                System.out.println("activity started " + then + " " + then.getData());
            }
            drawGl(now.getWindow().getDecorView());
        }
        final java.nio.file.Path storage = android.os.Environment.getExternalStorageDirectory().toPath();
        // The storage directory may not exist if nothing was written; otherwise every file under
        // it is listed with its size, pushed files included.
        if (java.nio.file.Files.isDirectory(storage)) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(storage)) {
                files.filter(java.nio.file.Files::isRegularFile).forEach(f -> System.out.println(
                        "file on storage /" + storage.relativize(f) + " (" + f.toFile().length() + " bytes)"));
            }
        }
        // Lock state is read only after a tap and only when CoreService is on the classpath,
        // through its static methods by reflection.
        if (clicks.stream().anyMatch(c -> c.startsWith("tap=")) && exists("com.telmerex.flocker.lockscreen.CoreService")) {
            final Class<?> core = Class.forName("com.telmerex.flocker.lockscreen.CoreService");
            System.out.println("lock state: lock screen on " + core.getMethod("isLockscreenOn").invoke(null)
                    + ", finished by itself " + core.getMethod("isSelfFinished").invoke(null));
        }
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Answers the screen's pending request for a file as the picker would, once the screen has been
     * drawn; the media player is told the file plays (Robolectric's knows no media).
     */
    private static void pick(Application app, Activity shown, String file) throws Exception {
        // Takes the screen's next start-for-result request off the queue; if there is none,
        // nothing asked for a file.
        final org.robolectric.shadows.ShadowActivity.IntentForResult request =
                shown == null ? null : shadowOf(shown).getNextStartedActivityForResult();
        if (request == null) {
            System.out.println("pick " + file + ": the screen asks for no file");
            return;
        }
        final android.net.Uri uri = android.net.Uri.fromFile(new java.io.File(file));
        // The ShadowMediaPlayer entry gives the file a 1000 ms duration and no preparation delay.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, uri),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        final View root = shown.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
        System.out.println("pick " + uri + " for " + request.intent);
        // The result goes back as RESULT_OK with the file URI as data, matched to the request's
        // intent.
        shadowOf(shown).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static Activity open(Application app, Intent intent, String className) throws Exception {
        // The intent passed in is changed in place to name the class.
        intent.setComponent(new ComponentName(app, className));
        if (com.telmerex.flocker.settings.BaseSettingActivity.class.isAssignableFrom(Class.forName(className))) {
            // A settings screen binds the lock service; as on a device, the bind gets its city binder.
            final Intent bind = new Intent("com.telmerex.flocker.START_CORE_SERVICE")
                    .setClass(app, com.telmerex.flocker.lockscreen.CoreService.class);
            // The bind intent is answered with the binder of a newly created CoreService.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.buildService(com.telmerex.flocker.lockscreen.CoreService.class, bind)
                            .create().get().onBind(bind));
        }
        // setup() takes the activity through create, start and resume to visible before settle
        // runs.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(className).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /**
     * A GLSurfaceView gets no surface here: its renderer draws one frame into the GL10 stand-in,
     * and what reaches GL is printed (each textured quad with its corners).
     */
    private static void drawGl(View view) throws Exception {
        for (java.util.Map.Entry<View, android.opengl.GLSurfaceView.Renderer> surface : renderers(view).entrySet()) {
            final android.opengl.GLSurfaceView.Renderer renderer = surface.getValue();
            final opengl.standin.RecordingGL10 gl = new opengl.standin.RecordingGL10();
            // Each renderer is created, sized to its view's width and height, and then asked for
            // one frame.
            renderer.onSurfaceCreated(gl.gl, null);
            renderer.onSurfaceChanged(gl.gl, surface.getKey().getWidth(), surface.getKey().getHeight());
            renderer.onDrawFrame(gl.gl);
            System.out.println("GL frame of " + surface.getKey().getClass().getName() + ": " + gl.calls("glTexImage2D").size()
                    + " textures loaded, " + gl.calls("glDrawArrays").size() + " shapes drawn");
            for (opengl.standin.RecordingGL10.Call c : gl.calls("glVertexPointer")) {
                final float[] q = (float[]) c.args[3];
                // 8 floats are the four corners of a 2D quad; the first and last pairs are
                // printed.
                if (q.length == 8) {
                    System.out.println("  texture " + c.texture + " quad (" + q[0] + "," + q[1] + ")-(" + q[6] + "," + q[7] + ")");
                }
            }
        }
    }

    /** The GLSurfaceViews in view that have a renderer, each with it. */
    private static java.util.Map<View, android.opengl.GLSurfaceView.Renderer> renderers(View view) throws Exception {
        // Insertion order follows the view tree, depth first.
        final java.util.Map<View, android.opengl.GLSurfaceView.Renderer> found = new java.util.LinkedHashMap<>();
        if (view instanceof android.opengl.GLSurfaceView) {
            // GLSurfaceView keeps its renderer in the private mRenderer field, which is read by
            // reflection.
            final Field f = android.opengl.GLSurfaceView.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            if (f.get(view) != null) {
                found.put(view, (android.opengl.GLSurfaceView.Renderer) f.get(view));
            }
        } else if (view instanceof ViewGroup) {
            // Only view groups are searched further.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.putAll(renderers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Runs each service that was started, as the system would. */
    private static void runStartedServices(ShadowApplication shadowApp, String indent) throws Exception {
        // The loop drains the queue, so services that a started service starts in turn are run
        // too.
        for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
            System.out.println(indent + "service started " + service);
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
            settle();
        }
    }

    /** An extra that looks like a number or a boolean goes as int or boolean, others as a string. */
    private static void putExtra(Intent intent, String key, String value) {
        // At most nine digits, so Integer.parseInt cannot overflow: "123456789" becomes an int,
        // while "1234567890" stays a string.
        if (value.matches("-?\\d{1,9}")) {
            intent.putExtra(key, Integer.parseInt(value));
        } else if (value.equals("true") || value.equals("false")) {
            intent.putExtra(key, Boolean.parseBoolean(value));
        } else {
            intent.putExtra(key, value);
        }
    }

    private static boolean exists(String className) {
        try {
            // Class.forName also initializes the class, which runs its static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Lets the main looper run what background threads post to it, and its clock move, for a moment. */
    private static void settle() throws Exception {
        // A null screen matches no GLSurfaceView, so no GL frames are drawn.
        settle(null);
    }

    /** As settle(), and the GL surfaces in screen draw a frame at each step, as a render thread would. */
    private static void settle(View screen) throws Exception {
        // 80 steps of 100 ms move the looper clock 8 s, and the 50 ms sleeps give background
        // threads about 4 s of real time.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            for (android.opengl.GLSurfaceView.Renderer renderer : renderers(screen).values()) {
                renderer.onDrawFrame(new opengl.standin.RecordingGL10().gl);
            }
            Thread.sleep(50);
        }
    }

    /** The texts and progress bars of a view that is not on a screen, such as a notification's. */
    private static void printViews(View view) {
        if (view instanceof TextView) {
            System.out.println("    \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof android.widget.ProgressBar) {
            System.out.println("    progress " + ((android.widget.ProgressBar) view).getProgress() + "%");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The dialog on top of the screen, if one shows, and the latest toast. */
    private static void dumpDialog() {
        final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only while it shows.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static String actions(android.content.IntentFilter filter) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < filter.countActions(); i++) {
            sb.append(i > 0 ? ", " : "").append(filter.getAction(i));
        }
        return sb.toString();
    }

    private static void dump(View view, String indent) {
        // Hidden views are skipped along with their children.
        if (!view.isShown()) {
            return;
        }
        String line = indent + view.getClass().getName();
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry throws here and is printed in hex instead.
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                line += " #" + Integer.toHexString(view.getId());
            }
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // Only ImageViews that have a drawable get their intrinsic size printed.
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            final android.graphics.drawable.Drawable image = ((android.widget.ImageView) view).getDrawable();
            line += " (image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + ")";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
