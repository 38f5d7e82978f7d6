package com.telmerex.flocker;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Robolectric's native graphics look up their JNI class references (the NIO buffers) once, on
 * first use. When two threads make that first use together (the main thread drawing, an image
 * loader decoding) the lookup can fail and abort the JVM ("JniConstants: Class not found"), so a
 * test makes that first use on its own thread before anything else draws.
 */
public final class NativeGraphics {
    public static void prepare() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }
}
