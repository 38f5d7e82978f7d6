package com.gl.view;

/**
 * Told when the game view's session ends by itself (idle, or stalled after unlock).
 */
public interface ExitListener {
	void onExit();
}
