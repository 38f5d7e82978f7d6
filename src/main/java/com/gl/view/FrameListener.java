/*
 * Callbacks a renderer fires after frames and after long idle stretches.
 */
package com.gl.view;

public interface FrameListener {
	void onFrameTick();

	void onIdleTimeout();
}
