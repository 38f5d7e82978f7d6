package com.gl.screen;

/**
 * Size of the GL drawing surface in pixels.
 */
public final class GlScreen {
	public static short width;
	public static short height;
	public static float halfWidth;
	public static float halfHeight;

	private GlScreen() {
	}

	public static void init(int w, int h) {
		width = (short) w;
		height = (short) h;
	}

	/** Derives the half sides after width or height changed. */
	public static void update() {
		halfWidth = width / 2.0f;
		halfHeight = height / 2.0f;
	}
}
