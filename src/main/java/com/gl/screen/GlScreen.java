package com.gl.screen;

/**
 * Size of the GL drawing surface in pixels.
 */
public final class GlScreen {
	public static short width;
	public static short height;
	public static float halfWidth;
	public static float halfHeight;
	/** Scene units per screen pixel on the y axis (touches are scaled by it). */
	public static float yScale = 1.0f;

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

	/**
	 * Puts an ARGB colour into rgba as premultiplied floats, the form the blending expects: -1 is
	 * opaque white, 0 transparent.
	 */
	public static void loadColor(float[] rgba, int argb) {
		float a = (argb >>> 24) / 255.0f;
		rgba[0] = ((argb >> 16) & 0xff) / 255.0f * a;
		rgba[1] = ((argb >> 8) & 0xff) / 255.0f * a;
		rgba[2] = (argb & 0xff) / 255.0f * a;
		rgba[3] = a;
	}

	/** Turns x, y pairs in scene units into screen pixels. */
	public static void transformPoints(float[] points) {
		for (int i = 1; i < points.length; i += 2) {
			points[i] /= yScale;
		}
	}
}
