package com.gl.view;

import com.gl.draw.GLSurfaceConfig;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scene that GlRenderer loads, starts, feeds touches and draws once a frame, and GameView
 * disposes.
 */
public interface SceneRenderer {
	void load();

	void start();

	void onTouch(TouchTracker touch);

	void draw(GL10 gl, GLSurfaceConfig config);

	void update();

	/** Lets go of what the scene holds. */
	void dispose();
}
