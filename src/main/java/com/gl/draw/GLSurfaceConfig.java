package com.gl.draw;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.gl.ninepatch.BitmapSprite;
import com.gl.screen.GlScreen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 2D drawing on GL10 in screen pixels, origin top left, y down, over the centred orthographic
 * projection that GlRenderer sets up.
 */
public class GLSurfaceConfig {
	private final FloatBuffer quad = newBuffer(8);
	private final FloatBuffer quadUv = newBuffer(8);
	private final float[] corners = new float[8];
	private int boundTexture = -1;
	private final Matrix placement = new Matrix();
	private final FloatBuffer shape = newBuffer(8);
	private final float[] shapeColor = new float[4];

	public GLSurfaceConfig() {
		// Triangle strip over the image: top left, bottom left, top right, bottom right.
		quadUv.put(new float[] {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f});
		quadUv.position(0);
	}

	private static FloatBuffer newBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** A new frame binds its textures afresh. */
	public void beginFrame() {
		boundTexture = -1;
	}

	public void prepare() {
		quad.position(0);
		quadUv.position(0);
	}

	public void applyState(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/** Maps screen pixels onto the centred projection: x - halfWidth, halfHeight - y. */
	public void applyView(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(-GlScreen.halfWidth, GlScreen.halfHeight, 0f);
		gl.glScalef(1f, -1f, 1f);
	}

	/** With no scene the frame stays the clear colour. */
	public void drawIdle(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}

	/**
	 * Draws a texture of w x h pixels whose corners m maps to the screen; alpha below 1 fades it
	 * (premultiplied colours).
	 */
	public void drawImage(GL10 gl, int textureId, float w, float h, Matrix m, float alpha) {
		corners[0] = 0f;
		corners[1] = 0f;
		corners[2] = 0f;
		corners[3] = h;
		corners[4] = w;
		corners[5] = 0f;
		corners[6] = w;
		corners[7] = h;
		m.mapPoints(corners);
		quad.position(0);
		quad.put(corners);
		quad.position(0);
		if (textureId != boundTexture) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			boundTexture = textureId;
		}
		if (alpha < 1f)
			gl.glColor4f(alpha, alpha, alpha, alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quad);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadUv);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (alpha < 1f)
			gl.glColor4f(1f, 1f, 1f, 1f);
	}

	/**
	 * Draws a sprite's image scaled, turned by angle degrees about the anchor point and faded by
	 * alpha, with the anchor at x, y. Anchors combine 1 centre, 8 right (else left), 2 middle, 32
	 * bottom (else top). The image gets its texture on its first draw.
	 */
	public void drawSprite(GL10 gl, BitmapSprite sprite, float x, float y, int anchor, float scale, float angle, float alpha) {
		if (sprite == null)
			return;
		sprite.upload(gl);
		if (!sprite.hasTexture())
			return;
		float w = sprite.getBitmapWidth();
		float h = sprite.getBitmapHeight();
		placement.setScale(scale, scale);
		placement.postTranslate(-anchorX(anchor, w * scale), -anchorY(anchor, h * scale));
		placement.postRotate(angle);
		placement.postTranslate(x, y);
		drawImage(gl, sprite.getTextureId(), w, h, placement, alpha);
	}

	/** Draws a whole texture as a w x h rectangle anchored at x, y (anchors as in drawSprite). */
	public void drawTexture(GL10 gl, int textureId, float x, float y, float w, float h, int anchor, float alpha) {
		placement.setTranslate(x - anchorX(anchor, w), y - anchorY(anchor, h));
		drawImage(gl, textureId, w, h, placement, alpha);
	}

	/** Outlines the closed line of the points in vertices, placed around cx, cy. */
	public void drawCircle(GL10 gl, float cx, float cy, float[] rgba, FloatBuffer vertices) {
		drawShape(gl, GL10.GL_LINE_LOOP, cx, cy, rgba, vertices.limit() / 2, vertices);
	}

	/** Fills the fan of the first n points of vertices (the first is the centre), around cx, cy. */
	public void drawSector(GL10 gl, float cx, float cy, float[] rgba, int n, FloatBuffer vertices) {
		drawShape(gl, GL10.GL_TRIANGLE_FAN, cx, cy, rgba, Math.min(n, vertices.limit() / 2), vertices);
	}

	/** Fills the rectangle from left to right and top to bottom in an ARGB colour. */
	public void fillRect(GL10 gl, float left, float right, float top, float bottom, int argb) {
		drawPoints(gl, GL10.GL_TRIANGLE_STRIP, argb, left, top, left, bottom, right, top, right, bottom);
	}

	/** Draws a line width pixels wide in an ARGB colour. */
	public void drawLine(GL10 gl, float x1, float y1, float x2, float y2, float width, int argb) {
		gl.glLineWidth(width);
		drawPoints(gl, GL10.GL_LINES, argb, x1, y1, x2, y2);
	}

	private void drawPoints(GL10 gl, int mode, int argb, float... xy) {
		GlScreen.loadColor(shapeColor, argb);
		shape.position(0);
		shape.put(xy);
		drawShape(gl, mode, 0f, 0f, shapeColor, xy.length / 2, shape);
	}

	/** Draws only inside the screen rectangle until endClip; a null one clips nothing. */
	public void beginClip(GL10 gl, Rect rect) {
		if (rect != null) {
			gl.glEnable(GL10.GL_SCISSOR_TEST);
			// GL counts rows from the bottom of the surface.
			gl.glScissor(rect.left, GlScreen.height - rect.bottom, rect.width(), rect.height());
		}
	}

	public static void endClip(GL10 gl) {
		gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	private void drawShape(GL10 gl, int mode, float cx, float cy, float[] rgba, int n, FloatBuffer vertices) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(rgba[0], rgba[1], rgba[2], rgba[3]);
		gl.glPushMatrix();
		gl.glTranslatef(cx, cy, 0f);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(mode, 0, n);
		gl.glPopMatrix();
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	private static float anchorX(int anchor, float w) {
		return (anchor & 1) != 0 ? w / 2 : (anchor & 8) != 0 ? w : 0f;
	}

	private static float anchorY(int anchor, float h) {
		return (anchor & 2) != 0 ? h / 2 : (anchor & 32) != 0 ? h : 0f;
	}
}
