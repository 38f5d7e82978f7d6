/*
 * Decodes bitmaps from resources, files, file descriptors, content URIs, streams or downloaded
 * addresses, scaled down toward a requested size. Each decoder first reads only the bounds,
 * derives inSampleSize, and on API 11 and up may borrow a reusable bitmap from the cache. It then
 * decodes the pixels, giving null when that decode fails. processBitmap chooses the decoder by the
 * data's runtime type after trying the decode-hint file; it and processBitmapForKey are the hooks
 * the base loader's background tasks call.
 */
package com.telmerex.flocker.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.brilezo.lock.device.ErrorReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapImageLoader extends ImageLoader {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Begin.  These fields are used to load bitmap in background

    protected int reqWidth;
    protected int reqHeight;

    /**
     * A width or height of zero or less makes setImageResource fall back to the base loader's
     * full-size placeholder.
     */
    public BitmapImageLoader(Context context, int width, int height) {
        super(context);
        reqWidth = width;
        reqHeight = height;
    }

    /// End
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// Begin. The domain of these methods is loading image in background

    private static int computeSampleSize(BitmapFactory.Options options,
                                         int reqWidth, int reqHeight) {
        // Always passes true, so the bounds-based branch is used and the pixel-ratio branch is
        // skipped.
        return computeSampleSizeWithBounds(options, reqWidth, reqHeight, true);
    }

    private static int computeSampleSizeWithBounds(BitmapFactory.Options options,
                                                   int reqWidth, int reqHeight, boolean ignoreSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // With the flag false, the factor comes from the ratio of image pixels to requested
        // pixels. For 4000×3000 against 800×600, sqrt(12000000 / 480000) = 5, which rounds up to
        // the power of two 8. Ratios above 8 round up to a multiple of 8 instead, so 10 becomes
        // 16. A target product of exactly -1 keeps the factor at 1.
        if (!ignoreSize) {
            int target;
            target = reqHeight * reqWidth;

            if (target == -1) {
                inSampleSize = 1;
            } else {
                inSampleSize = (int) Math.ceil(Math.sqrt((double) width * height / target));
            }
            if (128 >= inSampleSize && target == -1) {
                inSampleSize = 1;
            }

            if (inSampleSize <= 8) {
                int power2 = 1;
                while (power2 < inSampleSize) {
                    power2 = power2 << 1;
                }
                inSampleSize = power2;
            } else {
                inSampleSize = (inSampleSize + 7) / 8 * 8;
            }
        } else {
            // Shrinks only when the image exceeds the request in either dimension. For 4000×3000
            // against 800×600, the halves are 2000×1500. The first loop doubles 1→2→4 and stops
            // because 1500/4 = 375 is not above 600. Then 12000000/4 = 3000000 pixels is over the
            // cap of 960000, and halving twice (to 750000) raises the factor to 16.
            if (height > reqHeight || width > reqWidth) {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }

                long totalPixels = width * height / inSampleSize;
                // Anything more than 2x the requested pixels we'll sample down further
                final long totalReqPixelsCap = reqWidth * reqHeight * 2;
                while (totalPixels > totalReqPixelsCap) {
                    totalPixels /= 2;
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeUri(Context context, Uri imageUri, int reqWidth, int reqHeight,
                                   BitmapCache cache) {
        return decodeUriSampled(context, imageUri, reqWidth, reqHeight, cache, true);
    }

    public static Bitmap decodeUriSampled(Context context, Uri imageUri,
                                          int reqWidth, int reqHeight,
                                          BitmapCache cache, boolean isSampled) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills only outWidth and outHeight and allocates no pixels. That pass
        // consumes the stream, so it is closed and opened again for the real decode.
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            // Calculate inSampleSize
            options.inSampleSize = computeSampleSizeWithBounds(options, reqWidth, reqHeight, isSampled);

            // Reusing a bitmap needs API 11. On those versions the decoded result is also made
            // mutable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setReusableBitmap(options, cache);
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            stream = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            final String errorMessage = "Failed to load bitmap from [" + imageUri + "]: "
                    + e.getMessage();
            ErrorReporter.report();
        } catch (OutOfMemoryError e) {
            ErrorReporter.report();
        } finally {
            // Closes whichever stream was opened last, which on success is the second one.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {}
            }
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Resources resources, int resId, int reqWidth, int reqHeight,
                                        BitmapCache cache) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds pass and the reuse step run outside the try here, so exceptions from them
        // reach the caller instead of becoming a null return.
        BitmapFactory.decodeResource(resources, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setReusableBitmap(options, cache);
        }
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(resources, resId, options);
        } catch (OutOfMemoryError e) {
            ErrorReporter.reportError();
        } catch (Exception e) {
            final String errorMessage = "Failed to load bitmap from resource [" + resId + "]: "
                    + e.getMessage();
            ErrorReporter.reportError();
        }
        return null;
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fileDescriptor, int reqWidth,
                                              int reqHeight, BitmapCache cache) {
        Bitmap bitmap = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setReusableBitmap(options, cache);
        }
        try {
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (OutOfMemoryError e) {
            ErrorReporter.reportError();
        } catch (Exception e) {
            final String errorMessage = "Failed to load bitmap from FileDescriptor: "
                    + e.getMessage();
            ErrorReporter.reportError();
        }
        return bitmap;
    }

    private static Bitmap decodeStream(InputStream inputStream, int reqWidth, int reqHeight,
                                       BitmapCache cache) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Buffered and marked, so the full decode can read again from the start.
        inputStream = new BufferedInputStream(inputStream);
        // The Integer.MAX_VALUE mark limit lets reset() rewind past however much the bounds pass
        // read, because everything read is kept in the buffer.
        inputStream.mark(Integer.MAX_VALUE);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
            // Calculate inSampleSize
            options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setReusableBitmap(options, cache);
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            inputStream.reset();
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            final String errorMessage = "Failed to load bitmap from stream: " + e.getMessage();
            ErrorReporter.reportError();
        } catch (OutOfMemoryError e) {
            ErrorReporter.reportError();
        }
        return bitmap;
    }

    public static Bitmap decodeFile(String filePath, int reqWidth, int reqHeight,
                                    BitmapCache cache) {
        return decodeFileSampled(filePath, reqWidth, reqHeight, cache, true);
    }

    public static Bitmap decodeFileSampled(String filePath, int reqWidth, int reqHeight,
                                    BitmapCache cache, boolean isSampled) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For a missing or undecodable file, the bounds pass reports -1 width and height, which
        // gives a factor of 1. The full decode then returns null.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSizeWithBounds(options, reqWidth, reqHeight, isSampled);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setReusableBitmap(options, cache);
        }
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            ErrorReporter.report();
        } catch (Exception e) {
            final String errorMessage = "Failed to load bitmap from File [" + filePath + "]: "
                    + e.getMessage();
            ErrorReporter.report();
        }
        return null;
    }

    @TargetApi(11)
    private static void setReusableBitmap(BitmapFactory.Options opts, BitmapCache cache) {
        // Results are made mutable even when no candidate is found, so they can themselves serve
        // later as inBitmap targets.
        opts.inMutable = true;
        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getReusableBitmap(opts);
            if (inBitmap != null) {
                opts.inBitmap = inBitmap;
            }
        }
    }

    /// End
    ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    protected final Bitmap processBitmap(Object data, int reqWidth, int reqHeight, String decodeHint) {
        Bitmap bitmap = null;
        // A hint that names an existing file comes before the data, so an already downloaded copy
        // is used first. If that file fails to decode, the data is tried next.
        if (!TextUtils.isEmpty(decodeHint) && new File(decodeHint).exists()) {
            bitmap = decodeFile(decodeHint, reqWidth, reqHeight, cache);
            if (bitmap != null) {
                return bitmap;
            }
        }

        if (data instanceof Integer) {
            // The boxed Integer is converted through its string form, which gives the same
            // resource id.
            final int dataInt = Integer.parseInt(String.valueOf(data));
            bitmap = decodeResource(resources, dataInt, reqWidth, reqHeight, cache);
        } else if (data instanceof String) {
            // A string is an address: decodeCustom downloads it to decodeHint and decodes that file.
            bitmap = decodeCustom(String.valueOf(data), reqWidth, reqHeight, decodeHint);
        } else if (data instanceof FileDescriptor) {
            bitmap = decodeFileDescriptor((FileDescriptor) data, reqWidth, reqHeight, cache);
        } else if (data instanceof Uri) {
            // decodeUri always uses the bounds-based sample size.
            bitmap = decodeUri(context, (Uri) data, reqWidth, reqHeight, cache);
        } else if (data instanceof InputStream) {
            // The stream is wrapped for buffering but never closed here, so closing it stays with
            // the caller.
            bitmap = decodeStream((InputStream) data, reqWidth, reqHeight, cache);
        }

        return bitmap;
    }

    @Override
    protected final Bitmap processBitmapForKey(Object data, String decodeHint) {
        // Uses the width and height given to the constructor.
        return processBitmap(data, reqWidth, reqHeight, decodeHint);
    }

    protected Bitmap decodeCustom(String data, int reqWidth, int reqHeight, String decodeHint) {
        // An empty hint leaves nowhere to save the download, so nothing is fetched and null is
        // returned.
        if (TextUtils.isEmpty(decodeHint) || !download(data, new File(decodeHint))) {
            return null;
        }
        return decodeFile(decodeHint, reqWidth, reqHeight, cache);
    }

    /** Saves what the address serves to the file (through a ".part" file); false on failure. */
    public static boolean download(String url, File target) {
        // The data is written to a sibling ".part" file and renamed only on success. A partial
        // download therefore never sits at target, where processBitmap would take it up as an
        // existing hint file.
        File part = new File(target.getPath() + ".part");
        try {
            // The result of mkdirs is not checked. If the directory is still missing,
            // FileOutputStream throws and the catch returns false.
            target.getParentFile().mkdirs();
            InputStream in = new URL(url).openStream();
            try {
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    // read returns -1 at the end of the stream, and the test for greater than zero
                    // stops the loop there.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // A false from renameTo is returned as it is, and the ".part" file then stays in
            // place.
            return part.renameTo(target);
        } catch (IOException e) {
            // Only IOException is caught here; the partial file is deleted before returning false.
            part.delete();
            return false;
        }
    }

    @Override
    public final void setImageResource(int resId) {
        // Only a positive requested size gets a scaled placeholder; otherwise the base class
        // decodes it full-size.
        if (reqHeight > 0 && reqWidth > 0) {
            // Views may still draw the old placeholder, so it is replaced, not recycled.
            placeholder = decodeResource(resources, resId, reqWidth, reqHeight, cache);
            backgroundResId = resId;
            // If the new placeholder is a nine-patch, recycleBitmap recycles it and nulls the
            // field.
            recycleBitmap();
        } else {
            super.setImageResource(resId);
        }
    }
}
