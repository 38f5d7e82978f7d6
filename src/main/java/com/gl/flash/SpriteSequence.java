package com.gl.flash;

import android.graphics.Matrix;

import com.gl.draw.GLSurfaceConfig;
import com.gl.ninepatch.BitmapSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Frames of one animation sequence of a FlashSprite. Frame j places the images at
 * indices[indexOffsets[j] .. indexOffsets[j + 1]), each with six floats in vertices (Matrix
 * order a, c, tx, b, d, ty) and an alpha (alphas null means all opaque).
 */
public class SpriteSequence {
	public short version;
	public byte[] frameTypes;
	public short[] frameIndices;
	public float[][] frameVertices;
	public boolean flipped;
	public int[] frameDensity;
	public int currentFrame;
	public float[][] frameBounds;
	public short[] indices;
	public int[] indexOffsets;
	public float[] alphas;
	public float[] vertices;

	private int frameCount;
	private float[][][] extraShapes;
	private final Matrix placement = new Matrix();
	private final float[] values = new float[9];

	public final void setFrameCount(int n) {
		frameCount = n;
		frameBounds = new float[n][];
		extraShapes = new float[n][][];
		currentFrame = 0;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final int getCurrentFrame() {
		return currentFrame;
	}

	public final void setFrameBounds(int frame, float[] bounds) {
		frameBounds[frame] = bounds;
	}

	public final void setExtraShapes(int frame, float[][] shapes) {
		extraShapes[frame] = shapes;
	}

	/** Frames outside the sequence are ignored. */
	public final void setFrame(int frame) {
		if (frame >= 0 && frame < frameCount)
			currentFrame = frame;
	}

	/** The last frame wraps to the first. */
	public final void nextFrame() {
		if (frameCount > 0)
			currentFrame = (currentFrame + 1) % frameCount;
	}

	/** Shares the frame data of src and takes its current frame. */
	public final void copyFrom(SpriteSequence src) {
		version = src.version;
		frameTypes = src.frameTypes;
		frameIndices = src.frameIndices;
		frameVertices = src.frameVertices;
		flipped = src.flipped;
		frameDensity = src.frameDensity;
		frameBounds = src.frameBounds;
		indices = src.indices;
		indexOffsets = src.indexOffsets;
		alphas = src.alphas;
		vertices = src.vertices;
		frameCount = src.frameCount;
		extraShapes = src.extraShapes;
		currentFrame = src.currentFrame;
	}

	public final void release() {
		frameTypes = null;
		frameIndices = null;
		frameVertices = null;
		frameDensity = null;
		frameBounds = null;
		indices = null;
		indexOffsets = null;
		alphas = null;
		vertices = null;
		extraShapes = null;
		frameCount = 0;
	}

	/**
	 * Draws the current frame: each placed image goes through its own matrix, then transform,
	 * then the offset. Images without a texture yet are skipped.
	 */
	public final void draw(GL10 gl, GLSurfaceConfig config, BitmapSprite[] images, Matrix transform, float alpha, float ox, float oy) {
		if (images == null || indexOffsets == null || currentFrame >= frameCount)
			return;
		for (int k = indexOffsets[currentFrame]; k < indexOffsets[currentFrame + 1]; k++) {
			int image = indices[k];
			if (image < 0 || image >= images.length || images[image] == null || !images[image].hasTexture())
				continue;
			System.arraycopy(vertices, k * 6, values, 0, 6);
			values[6] = 0f;
			values[7] = 0f;
			values[8] = 1f;
			placement.setValues(values);
			placement.postConcat(transform);
			placement.postTranslate(ox, oy);
			BitmapSprite sprite = images[image];
			config.drawImage(gl, sprite.getTextureId(), sprite.getBitmapWidth(), sprite.getBitmapHeight(), placement,
					alphas == null ? alpha : alpha * alphas[k]);
		}
	}
}
