/*
 * A GLSurfaceView that, in render-when-dirty mode, paces its own frames with a RenderLoop run on a
 * TaskPool, and turns MotionEvents into TouchTracker state passed to the GlRenderer's scene. The
 * loop thread reads and writes the package-private flags and counters directly, while onFrameTick
 * adjusts those counters. setRenderMode(RENDERMODE_WHEN_DIRTY) must come before startRendering,
 * which does nothing otherwise. setRenderer must get a GlRenderer for touches to reach a scene.
 */
package com.gl.view;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.gl.screen.GlScreen;
import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.task.TaskHandle;
import com.brilezo.lock.event.TaskPool;
import com.telmerex.flocker.lockscreen.LockscreenActivity;

public class GameView extends GLSurfaceView implements FrameListener {
	private long frameDelayMs;
	private GlRenderer renderer;
	private RenderLoop loopTask;
	/**
	 * Period the loop aims for between frame requests; the default 40 ms (40 times speed 1) is
	 * about 25 requests a second.
	 */
	long frameInterval;
	private int speedFactor;
	private float lastTouchX;
	private float lastTouchY;
	private long lastTouchTime;
	private TouchTracker touchTracker;
	private TaskHandle renderTask;
	/**
	 * RenderLoop adds one per request while unlocked and onFrameTick subtracts one, so a growing
	 * value means requests outpace reported frames.
	 */
	int pendingFrames;
	/**
	 * 0 means no gesture, 1 one pointer, 2 a pinch begun by a second pointer.
	 */
	private int touchMode;
	private TaskPool taskPool;
	/**
	 * Set when a pointer lifts mid-pinch, so the next one-pointer move re-anchors the tracker.
	 */
	private boolean moved;
	private PointF midpoint;
	float initialSpan;
	boolean running;
	boolean onDemand;
	/**
	 * Frames reported since the loop started, capped at 10; the loop only tests whether it is
	 * below 3.
	 */
	int idleFrames;
	boolean surfaceReady;
	ExitListener exitListener;
	/**
	 * Never cleared here; it enables RenderLoop's runaway-frame check, skips scene disposal in
	 * release, and lets onIdleTimeout finish the lockscreen activity.
	 */
	boolean unlocked;

	public GameView(Context context) {
		super(context);
		this.frameDelayMs = 40L;
		this.speedFactor = 1;
		this.frameInterval = 40L;
		this.lastTouchTime = System.currentTimeMillis();
		this.touchTracker = new TouchTracker();
		this.touchMode = 0;
		this.taskPool = null;
		this.midpoint = new PointF();
		this.initialSpan = 1.0F;
		this.unlocked = false;
	}

    public GameView(Context context, AttributeSet attrs) {
    	super(context, attrs);
		this.frameDelayMs = 40L;
		this.speedFactor = 1;
		this.frameInterval = 40L;
		this.lastTouchTime = System.currentTimeMillis();
		this.touchTracker = new TouchTracker();
		this.touchMode = 0;
		this.taskPool = null;
		this.midpoint = new PointF();
		this.initialSpan = 1.0F;
		this.unlocked = false;
	}

	public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		this.frameDelayMs = 40L;
		this.speedFactor = 1;
		this.frameInterval = 40L;
		this.lastTouchTime = System.currentTimeMillis();
		this.touchTracker = new TouchTracker();
		this.touchMode = 0;
		this.taskPool = null;
		this.midpoint = new PointF();
		this.initialSpan = 1.0F;
		this.unlocked = false;
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so the event must carry at least two; for
	 * (0,0) and (30,40) it is 50.
	 */
	private static float getPointerSpan(MotionEvent ev) {
		float dx = ev.getX(0) - ev.getX(1);
		float dy = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt((double) (dx * dx + dy * dy));
	}

	private void updateFrameInterval() {
		this.frameInterval = this.frameDelayMs * (long) this.speedFactor;
	}

	public final void markUnlocked() {
		this.unlocked = true;
	}

	/**
	 * Zero or negative factors are ignored; with a non-negative delay the interval stays at or
	 * above zero.
	 */
	public final void setSpeedFactor(int value) {
		if (value > 0) {
			this.speedFactor = value;
			this.updateFrameInterval();
		}
	}

	public final void setFrameDelay(long delay) {
		if (delay >= 0L) {
			this.frameDelayMs = delay;
			this.updateFrameInterval();
		}
	}

	public final void setExitListener(ExitListener listener) {
		this.exitListener = listener;
	}

	/**
	 * Acts only in when-dirty mode: it resets the counters, creates the pool lazily and cancels
	 * any earlier task before resubmitting. Throwables are swallowed.
	 */
	public final void startRendering() {
		if (this.onDemand) {
			try {
				this.pendingFrames = 0;
				this.idleFrames = 0;
				if (this.loopTask == null) {
					this.loopTask = new RenderLoop(this);
				}

				this.running = true;
				if (this.taskPool == null) {
					this.taskPool = new TaskPool(1, 3);
				}

				if (this.renderTask != null) {
					this.taskPool.cancel(this.renderTask);
					this.renderTask = null;
				}

				this.renderTask = this.taskPool.submit(null, null, this.loopTask);
			} catch (Throwable ignored) {
			}

		}
	}

	/**
	 * Clearing running makes the loop exit after its current sleep; dropping loopTask makes the
	 * next start build a fresh RenderLoop.
	 */
	public final void stopRendering() {
		this.running = false;
		this.pendingFrames = 0;
		this.idleFrames = 0;
		this.loopTask = null;
		if (this.renderTask != null) {
			this.taskPool.cancel(this.renderTask);
			this.renderTask = null;
		}

	}

	/**
	 * The scene is disposed only while still locked, and the renderer reference is dropped only
	 * when a scene was set; errors are reported, not thrown.
	 */
	public final void release() {
		try {
			this.stopRendering();
			if (this.renderer.getScene() != null) {
				if (!this.unlocked) {
					this.renderer.getScene().dispose();
				}
				this.renderer.setScene(null);
				this.renderer = null;
			}

			if (this.taskPool != null) {
				this.taskPool.shutdown();
				this.taskPool = null;
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
			e.printStackTrace();
		}

	}

	@Override
	public final void onFrameTick() {
		// Balances the loop's per-request increment of pendingFrames.
		--this.pendingFrames;
		if (this.idleFrames < 10) {
			++this.idleFrames;
		}

	}

	/**
	 * An exit listener takes precedence and also stops the loop; without one, an unlocked view
	 * finishes the running lockscreen activity, if any.
	 */
	@Override
	public final void onIdleTimeout() {
		if (this.exitListener != null) {
			this.exitListener.onExit();
			this.stopRendering();
		} else if (this.unlocked && LockscreenActivity.getInstance() != null) {
			LockscreenActivity.getInstance().finish();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		this.stopRendering();
	}

	/**
	 * Speed resets to 1, so frameInterval returns to frameDelayMs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.setSpeedFactor(1);
		if (!this.running) {
			this.startRendering();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Masking drops the pointer index.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			float scaledY;
			switch (action) {
				// Any pointer going down resets the tracker's per-gesture flags and re-anchors it
				// at the event's first pointer, with Y scaled by GlScreen.yScale.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					this.moved = false;
					// Allocates fresh point vectors, which recordDownPoints then fills with raw,
					// unscaled coordinates.
					this.touchTracker.setPointerCount(event.getPointerCount());
					this.touchTracker.recordDownPoints(event, 0);
					this.touchTracker.setPointerLocked(true);
					this.touchTracker.setGestureStarted(false);
					this.touchTracker.setReleased(false);
					this.touchTracker.setDragging(false);
					// lastTouchX and lastTouchY still hold the previous down point here, so
					// lastPos becomes that earlier point.
					this.touchTracker.setLastPos(this.lastTouchX,
							this.lastTouchY);
					this.lastTouchX = event.getX();
					this.lastTouchY = event.getY();
					this.lastTouchY *= GlScreen.yScale;
					this.touchTracker.onDown(this.lastTouchX, this.lastTouchY,
							this.lastTouchTime);
					this.touchTracker.setCurrentPos(this.lastTouchX,
							this.lastTouchY);
					this.lastTouchTime = System.currentTimeMillis();
					if (action == MotionEvent.ACTION_DOWN) {
						this.touchMode = 1;
						this.touchTracker.setMultiTouch(false);
					} else {
						// a second pointer went down: start pinch tracking
						this.touchMode = 2;
						// The start span is taken once per multi-touch phase; the midpoint updates
						// only when the pointers are more than 10 px apart.
						if (!this.touchTracker.getMultiTouch()) {
							this.touchTracker.setMultiTouch(true);
							this.touchTracker.setZoomScale(1.0F);
							this.initialSpan = getPointerSpan(event);
							if (this.initialSpan > 10.0F) {
								this.midpoint.set(
										(event.getX(0) + event.getX(1)) / 2.0F,
										(event.getY(0) + event.getY(1)) / 2.0F);
							}
						}
					}

					if (this.renderer != null) {
						this.touchTracker.setLastEvent(event);
						this.renderer.dispatchTouch(this.touchTracker);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// A lift during a pinch keeps mode 2 and sets moved; even a final ACTION_UP
					// then leaves mode 2 until the next first-pointer down sets 1.
					if (this.touchMode == 2) {
						this.touchTracker.setCurrentPos(this.lastTouchX,this.lastTouchY);
						this.touchTracker.setPointerCount(event.getPointerCount());
						this.moved = true;
					} else {
						this.touchMode = 0;
					}
					this.touchTracker.setReleased(true);
					this.touchTracker.setPointerLocked(false);
					this.touchTracker.setGestureStarted(false);
					scaledY = event.getY() * GlScreen.yScale;
					// Stores this release point; velocity itself uses currentPos minus startPos,
					// not the release point.
					this.touchTracker.updateVelocity(event.getX(), scaledY);
					this.touchTracker.recordReleasePoints(event, 0);
					if (this.renderer != null) {
						this.renderer.dispatchTouch(this.touchTracker);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					this.touchTracker.setGestureStarted(true);
					this.touchTracker.setPointerLocked(false);
					this.touchTracker.recordMovePoints(event, 0);
					scaledY = event.getY() * GlScreen.yScale;
					if (this.touchMode == 1) {
						float currentX = this.touchTracker.getCurrentPos().x;
						float currentY = this.touchTracker.getCurrentPos().y;
						// Moves under one pixel on both axes, such as (100,200) to (100.5,200.4),
						// still update position but count as not started.
						if (Math.abs(currentX - event.getX()) < 1.0F
								&& Math.abs(currentY - scaledY) < 1.0F) {
							this.touchTracker.onMove(event.getX(), scaledY);
							this.touchTracker.setGestureStarted(false);
						} else {
							this.touchTracker.onMove(event.getX(), scaledY);
						}

						// While a press is pending, passing the threshold turns it into a drag and
						// clears the press; staying within it restarts the hold timer at now.
						if (this.touchTracker.isPressed()) {
							if (this.touchTracker.exceedsThreshold()) {
								this.touchTracker.resetPress();
								this.touchTracker.setDragging(true);
							} else {
								this.touchTracker.setHoldStart(System
										.currentTimeMillis());
							}
						} else if (!this.touchTracker.getDragging()
								&& this.touchTracker.exceedsThreshold()) {
							this.touchTracker.setDragging(true);
						}
					} else if (this.touchMode == 2) {
						// With one pointer left, the tracker re-anchors once at it; with more,
						// zoom is span over start span, e.g. 200 over 100 gives 2, and spans of 10
						// px or less are ignored.
						this.touchTracker.setPointerCount(event
								.getPointerCount());
						if (event.getPointerCount() == 1) {
							if (this.moved) {
								this.moved = false;
								this.lastTouchX = event.getX();
								this.lastTouchY = scaledY;
								this.touchTracker.onDown(this.lastTouchX,
										this.lastTouchY, this.lastTouchTime);
								this.touchTracker.setCurrentPos(this.lastTouchX,
										this.lastTouchY);
								this.lastTouchTime = System.currentTimeMillis();
							}

							this.touchTracker.onMove(event.getX(), scaledY);
						} else {
							float span = getPointerSpan(event);
							if (span > 10.0F) {
								this.touchTracker.setZoomScale(span / this.initialSpan);
							}
						}
					}

					if (this.renderer != null) {
						this.renderer.dispatchTouch(this.touchTracker);
					}
					break;
				default:
					// Other actions, such as ACTION_CANCEL, only repeat the press-to-drag check
					// and dispatch, and only in single-pointer mode.
					if (this.touchMode == 1) {
						if (this.touchTracker.isPressed()) {
							if (this.touchTracker.exceedsThreshold()) {
								this.touchTracker.resetPress();
								this.touchTracker.setDragging(true);
							} else {
								this.touchTracker.setHoldStart(System
										.currentTimeMillis());
							}
						}

						if (this.renderer != null) {
							this.renderer.dispatchTouch(this.touchTracker);
						}
					}
					break;
			}
		} catch (Exception ignored) {
		}

		// Returning true claims the gesture, so later move and up events keep arriving even if
		// handling threw.
		return true;
	}

	/**
	 * startRendering depends on the onDemand flag set here, so the mode must be set first.
	 */
	@Override
	public void setRenderMode(int renderMode) {
		super.setRenderMode(renderMode);
		// In that mode frames come only from this view's render loop calling requestRender.
		this.onDemand = renderMode == RENDERMODE_WHEN_DIRTY;
	}

	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
		if (renderer instanceof GlRenderer) {
			this.renderer = (GlRenderer) renderer;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		this.surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			super.surfaceDestroyed(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.surfaceReady = false;
	}
}
