package com.brilezo.lock.sound.path;

import com.gl.ninepatch.BitmapSprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * Resolves a sprite's image to its texture on the render thread.
 */
public final class SpriteTextureResolver {
	private SpriteTextureResolver() {
	}

	/** Loads the sprite's image again into its texture. */
	public static void resolve(GL10 gl, BitmapSprite sprite) {
		sprite.draw(gl);
	}
}
