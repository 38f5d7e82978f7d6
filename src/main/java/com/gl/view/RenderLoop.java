/*
 * Blocks the calling thread in onEvent, requesting a GameView frame every frameInterval while the
 * view is running. When unlocked, more than 60 outstanding requests with fewer than 3 ticks
 * reported trigger the exit listener. Without a surface it stops itself after 990 cycles, or 300
 * when CoreService is inactive.
 */
package com.gl.view;

import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.telmerex.flocker.lockscreen.CoreService;

final class RenderLoop implements EventListener {
	private int idleCounter;
	final GameView view;

	RenderLoop(GameView gameView) {
		this.view = gameView;
	}

	@Override
	public final void onEvent(Event event) {
		// requests frames at the view's frame interval until rendering stops
		while (this.view.running) {
			long startTime = System.currentTimeMillis();
			if (this.view.onDemand) {
				if (this.view.surfaceReady) {
					this.view.requestRender();
					if (this.view.unlocked) {
						++this.view.pendingFrames;
						if (60 < this.view.pendingFrames && this.view.idleFrames < 3) {
							this.view.pendingFrames = 0;
							this.view.idleFrames = 0;
							if (this.view.exitListener != null) {
								this.view.exitListener.onExit();
								this.view.stopRendering();
							}
						}
					}
				} else {
					++this.idleCounter;
					if (this.idleCounter > 990 || (this.idleCounter > 300 && !CoreService.isActive())) {
						this.view.running = false;
						this.idleCounter = 0;
					}
				}
			}

			try {
				// E.g. a 40 ms interval with 12 ms of work sleeps 28 ms; with 38 ms of work, the 5
				// ms floor applies.
				long delay = this.view.frameInterval - (System.currentTimeMillis() - startTime);
				if (delay < 5L) {
					delay = 5L;
				}

				Thread.sleep(delay);
			} catch (Exception ignored) {
			}
		}

		this.view.idleFrames = 0;
		this.view.pendingFrames = 0;
	}
}
