package com.gl.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uploads bitmaps into GL textures through GL10.
 */
public final class TextureLoader {
	private TextureLoader() {
	}

	/** newId false writes into texture 0, the default texture. */
	public static int upload(GL10 gl, Bitmap bitmap, boolean newId, boolean recycle) {
		return upload(gl, bitmap, newId ? -1 : 0, true, recycle);
	}

	/**
	 * Fills texture id with the bitmap (a negative id gets a new one) and returns the id used.
	 * linear picks GL_LINEAR filtering over GL_NEAREST.
	 */
	public static int upload(GL10 gl, Bitmap bitmap, int id, boolean linear, boolean recycle) {
		if (id < 0) {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			id = ids[0];
		}
		// Android keeps ARGB_8888 pixels in memory as premultiplied RGBA bytes, as GL wants them.
		Bitmap rgba = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		ByteBuffer pixels = ByteBuffer.allocateDirect(rgba.getWidth() * rgba.getHeight() * 4).order(ByteOrder.nativeOrder());
		rgba.copyPixelsToBuffer(pixels);
		pixels.position(0);
		float filter = linear ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, rgba.getWidth(), rgba.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		if (rgba != bitmap)
			rgba.recycle();
		if (recycle && !bitmap.isRecycled())
			bitmap.recycle();
		return id;
	}
}
