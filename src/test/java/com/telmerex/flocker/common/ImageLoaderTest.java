/*
 * Exercises BitmapImageLoader, BitmapCache and ImageLoadTask under Robolectric's native graphics,
 * so real PNG decoding and real bitmap sizes apply. The tests write a 400x300 PNG into the cache
 * directory, load it into ImageViews, and pump the main looper so that results decoded in the
 * background reach the view. They cover pausing and resuming, downsampling, memory caching by URI
 * string, sized cache keys, placeholder replacement, how URI decoding closes its streams, and
 * reuse of evicted bitmaps.
 */
package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Runs before each test, ahead of any bitmap creation.
     */
    @org.junit.Before
    public void prepareGraphics() {
        com.telmerex.flocker.NativeGraphics.prepare();
    }

    /**
     * Idles the main looper 30 times with 10 ms sleeps, about 300 ms in all, without checking for
     * completion, so each test assumes its decode lands inside that window.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fileUriIsDownsampledCachedAndShownAfterPause() throws Exception {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        final Uri uri = Uri.fromFile(png(app));
        final BitmapImageLoader loader = new BitmapImageLoader(app, 100, 75);
        loader.setImageCache(app.getBitmapCache());
        // A distinct 4x4 bitmap lets the test confirm by identity that the placeholder is what
        // shows while work is paused.
        loader.placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // While paused, loadImage leaves an AsyncDrawable carrying the placeholder and does not
        // deliver a decoded image.
        loader.setPauseWork(true);
        final ImageView view = new ImageView(app);
        loader.loadImage(uri, view);
        settle();
        assertTrue(view.getDrawable() instanceof AsyncDrawable);
        assertSame(loader.placeholder, ((AsyncDrawable) view.getDrawable()).getBitmap());

        loader.setPauseWork(false);
        settle();
        // After resuming, the view holds a TransitionDrawable whose second layer is the decoded
        // image.
        final BitmapDrawable shown = (BitmapDrawable) ((TransitionDrawable) view.getDrawable()).getDrawable(1);
        // 400x300 against 100x75: sampled by 8.
        assertEquals(50, shown.getBitmap().getWidth());
        // The displayed drawable is the very instance stored in the application's bitmap cache,
        // keyed by the URI's string form.
        assertSame(shown, app.getBitmapCache().getDrawable(uri.toString()));

        final ImageView other = new ImageView(app);
        // A URI already in the cache is shown at once, with no settle needed, as the cached
        // drawable itself rather than a transition.
        loader.loadImage(uri, other);
        assertSame(shown, other.getDrawable());
    }

    @Test
    public void loaderWithoutACacheShowsTheDecodedImage() throws Exception {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        final ImageView view = new ImageView(app);
        // No cache is set on this loader, yet the decoded image is still shown with a transition.
        new BitmapImageLoader(app, 100, 75).loadImage(Uri.fromFile(png(app)), view);
        settle();
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void sizedLoadFindsItsSizedCacheEntry() throws Exception {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        final BitmapImageLoader loader = new BitmapImageLoader(app, 100, 75);
        // The cache is assigned directly, with its own config named "sized".
        loader.cache = new BitmapCache(new CacheConfig(app, "sized"));
        // The key joins the id "a" with the requested size 100*200, the same width and height that
        // the task is executed with below.
        loader.cache.put("a100*200", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null);
        final ImageView view = new ImageView(app);
        final ImageLoadTask task = new ImageLoadTask(loader, view);
        // The view is given an AsyncDrawable that refers to this task before the task runs, so the
        // task is the view's pending load when its result arrives.
        view.setImageDrawable(new AsyncDrawable(app.getResources(), null, task));
        task.executeOnExecutor(BackgroundTask.fixedThreadExecutor, "a", 100, 200, null);
        settle();
        assertTrue(view.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void newPlaceholderLeavesTheShownOneDrawable() {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        final BitmapImageLoader loader = new BitmapImageLoader(app, 100, 75);
        loader.setPlaceholder(R.drawable.placeholder);
        final ImageView view = new ImageView(app);
        // "pending" never resolves during this test, so the view keeps showing the first
        // placeholder.
        loader.loadImage("pending", view);
        // The placeholder is replaced while the old one is still on screen, so the old bitmap must
        // stay drawable.
        loader.setPlaceholder(R.drawable.default_app_icon);
        // Drawing a recycled placeholder would throw.
        view.getDrawable().draw(new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void uriDecodeClosesItsStreamsAndStreamDecodeReadsAPlainStream() throws Exception {
        final FLockerApp app = (FLockerApp) RuntimeEnvironment.getApplication();
        final byte[] bytes = java.nio.file.Files.readAllBytes(png(app).toPath());
        // The close counter sits in an array so the anonymous stream inside the lambda can
        // increment it.
        final int[] closed = new int[1];
        final Uri uri = Uri.parse("content://images/photo");
        // Each open of the URI gets a fresh stream over the same bytes, and its close only counts.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0]++;
            }
        });
        assertNotNull(BitmapImageLoader.decodeUri(app, uri, 100, 75, null));
        // Exactly two closes fixes how many resolver streams decodeUri opens and releases for a
        // single decode.
        assertEquals(2, closed[0]);
        try (FileInputStream in = new FileInputStream(png(app))) {
            // processBitmap reads a plain FileInputStream, and the caller's try-with-resources
            // closes it.
            assertNotNull(new BitmapImageLoader(app, 100, 75).processBitmap(in, 100, 75, null));
        }
    }

    /**
     * Each call rewrites photo.png with a new 400x300 ARGB image. PNG is lossless, so the quality
     * of 100 has no effect.
     */
    private static File png(FLockerApp app) throws Exception {
        final File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void evictedBitmapIsReusedForAFittingDecode() {
        final CacheConfig config = new CacheConfig(RuntimeEnvironment.getApplication(), "t");
        // With disk caching off, a memory limit of 50 makes the second put evict "a", as the null
        // lookup below confirms.
        config.memoryCacheSize = 50;
        config.diskCacheEnabled = false;
        final BitmapCache cache = new BitmapCache(config);
        final Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.put("a", first, null);
        cache.put("b", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        assertNull(cache.getDrawable("a"));

        // Source 400x400: a sample size of 2 gives 200x200, too big for the evicted 100x100
        // bitmap, while 4 gives 100x100, which fits it.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 400;
        options.outHeight = 400;
        options.inSampleSize = 2;
        assertNull(cache.getReusableBitmap(options));
        options.inSampleSize = 4;
        assertSame(first, cache.getReusableBitmap(options));
        // An evicted bitmap is handed out once; a second request finds nothing.
        assertNull(cache.getReusableBitmap(options));
        // Reuse draws only on evicted bitmaps, so "b" remains a live entry.
        assertNotNull(cache.getDrawable("b"));
    }
}
