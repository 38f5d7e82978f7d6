/*
 * Mutable gesture state that GameView fills on each touch event and hands to the scene. onDown
 * anchors startPos and the timestamps. setCurrentPos and onMove shift the current point into
 * prevPos while recording the last step and its interval. The total displacement from start drives
 * exceedsThreshold and updateVelocity. setPointerCount must run before the record methods, since
 * it allocates the point vectors they fill; the flag setters and getters only store and return
 * values.
 */
package com.gl.view;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.brilezo.lock.config.AppConfig;

import java.util.Vector;

public final class TouchTracker {
	/**
	 * Milliseconds between the last two onMove calls.
	 */
	private long moveInterval = 0L;
	private long eventTime = 0L;
	private long downTime = 0L;
	private long lastMoveTime;
	private boolean pointerLocked;
	private boolean gestureStarted;
	private boolean released;
	private boolean multiTouch;
	private float zoom;
	/**
	 * downTime minus the time passed to onDown; with GameView's arguments, the gap since the
	 * previous down.
	 */
	private long touchDelay = 0L;
	private PointF prevPos = new PointF(0.0F, 0.0F);
	private PointF releasePos = new PointF(0.0F, 0.0F);
	private boolean enabled = true;
	/**
	 * Nonzero while a press is pending; resetPress clears it once a drag begins.
	 */
	private long pressTime = 0L;
	private long holdStart = 0L;
	private boolean dragging;
	private int pointerCount;
	/**
	 * Per-pointer integer snapshots; replaced by empty vectors on each setPointerCount above zero,
	 * null otherwise.
	 */
	private Vector<Point> downPoints;
	private Vector<Point> movePoints;
	private Vector<Point> releasePoints;
	private int velocityX;
	private int velocityY;
	/**
	 * Step of the last onMove; zeroed by onDown.
	 */
	float deltaX;
	float deltaY;
	private MotionEvent lastEvent;
	/**
	 * Set by onDown; null before the first down, which makes the totals zero.
	 */
	private PointF startPos;
	private PointF currentPos;
	private PointF lastPos;

	public TouchTracker() {
	}

	public final int getPointerCount() {
		return this.pointerCount;
	}

	public final void setZoomScale(float s) {
		this.zoom = s;
	}

	/** The pinch's span now over its span at the second pointer's down (1 at that moment). */
	public final float getZoomScale() {
		return this.zoom;
	}

	public final void setLastPos(float x, float y) {
		if (this.lastPos == null) {
			this.lastPos = new PointF(x, y);
		} else {
			this.lastPos.set(x, y);
		}

	}

	/**
	 * A new currentPos object is created each time, so references from earlier getCurrentPos calls
	 * stop tracking; prevPos starts equal to the down point.
	 */
	public final void onDown(float x, float y, long eventTimeMs) {
		if (this.startPos == null) {
			this.startPos = new PointF(x, y);
		} else {
			this.startPos.set(x, y);
		}

		this.pressTime = System.currentTimeMillis();
		this.holdStart = System.currentTimeMillis();
		this.downTime = System.currentTimeMillis();
		this.eventTime = eventTimeMs;
		this.touchDelay = this.downTime - this.eventTime;
		this.lastMoveTime = System.currentTimeMillis();
		this.deltaX = 0.0F;
		this.deltaY = 0.0F;
		this.currentPos = new PointF(x, y);
		this.prevPos.set(this.currentPos.x, this.currentPos.y);
		this.gestureStarted = true;
	}

	/**
	 * A count of zero or less leaves all three vectors null.
	 */
	public final void setPointerCount(int n) {
		this.pointerCount = n;
		this.downPoints = null;
		this.movePoints = null;
		this.releasePoints = null;
		if (n > 0) {
			this.downPoints = new Vector();
			this.movePoints = new Vector();
			this.releasePoints = new Vector();
		}

	}

	public final void setHoldStart(long pressTimeMs) {
		this.holdStart = pressTimeMs;
	}

	public final void setLastEvent(MotionEvent ev) {
		this.lastEvent = ev;
	}

	/**
	 * yOffset is added to Y after truncation to int; GameView passes 0.
	 */
	public final void recordMovePoints(MotionEvent ev, int yOffset) {
		this.movePoints.clear();
		this.pointerCount = ev.getPointerCount();

		for (byte i = 0; i < this.pointerCount; ++i) {
			this.movePoints.add(new Point((int) ev.getX(i), (int) ev.getY(i) + yOffset));
		}

	}

	public final void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public final void setPointerLocked(boolean locked) {
		this.pointerLocked = locked;
	}

	/**
	 * The first call sets prevPos equal to the point; later calls shift the old point into
	 * prevPos.
	 */
	public final void setCurrentPos(float x, float y) {
		if (this.currentPos == null) {
			this.currentPos = new PointF(x, y);
			this.prevPos.set(x, y);
		} else {
			this.prevPos.set(this.currentPos.x, this.currentPos.y);
			this.currentPos.set(x, y);
		}

	}

	public final void recordReleasePoints(MotionEvent ev, int yOffset) {
		this.releasePoints.clear();
		this.pointerCount = ev.getPointerCount();

		for (byte i = 0; i < this.pointerCount; ++i) {
			this.releasePoints.add(new Point((int) ev.getX(i), (int) ev.getY(i) + yOffset));
		}

	}

	public final boolean getDragging() {
		return this.dragging;
	}

	public final void recordDownPoints(MotionEvent ev, int yOffset) {
		this.downPoints.clear();
		this.pointerCount = ev.getPointerCount();

		for (byte i = 0; i < this.pointerCount; ++i) {
			this.downPoints.add(new Point((int) ev.getX(i), (int) ev.getY(i) + yOffset));
		}

	}

	public final void setGestureStarted(boolean started) {
		this.gestureStarted = started;
	}

	/**
	 * False while locked; otherwise true once total movement exceeds 12*scaleX horizontally or
	 * 15*scaleY vertically, bounds inclusive: at scale 1, dx 13 passes, while dx 12 with dy 15
	 * does not.
	 */
	public final boolean exceedsThreshold() {
		if (!this.pointerLocked) {
			float maxDx = 12.0F * AppConfig.scaleX;
			float maxDy = 15.0F * AppConfig.scaleY;
			if (!(Math.abs(this.getTotalDx()) <= maxDx) || !(Math.abs(this.getTotalDy()) <= maxDy)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * currentPos must exist, via onDown or setCurrentPos, before this is called; the interval
	 * updates only after onDown has set lastMoveTime.
	 */
	public final void onMove(float x, float y) {
		this.deltaX = x - this.currentPos.x;
		this.deltaY = y - this.currentPos.y;
		this.prevPos.set(this.currentPos.x, this.currentPos.y);
		this.currentPos.set(x, y);
		if (this.lastMoveTime > 0L) {
			this.moveInterval = System.currentTimeMillis() - this.lastMoveTime;
			this.lastMoveTime = System.currentTimeMillis();
		}

	}

	/**
	 * releasePos holds the raw release point; velocityX/velocityY are total distance * 130 / ms
	 * since down, e.g. 200 px in 100 ms gives 260. Zero elapsed gives 0.
	 */
	public final void updateVelocity(float x, float y) {
		this.releasePos.set(x, y);
		int elapsed = (int) (System.currentTimeMillis() - this.downTime);
		if (elapsed > 0) {
			// The distance is truncated to int before scaling, so a dx of -20.7 over 100 ms gives
			// -20*130/100 = -26.
			this.velocityX = (int) this.getTotalDx() * 130 / elapsed;
			this.velocityY = (int) this.getTotalDy() * 130 / elapsed;
		} else {
			this.velocityX = 0;
			this.velocityY = 0;
		}

	}

	public final void setMultiTouch(boolean multi) {
		this.multiTouch = multi;
	}

	/**
	 * Pending from onDown until resetPress.
	 */
	public final boolean isPressed() {
		return this.pressTime > 0L;
	}

	public final void resetPress() {
		this.pressTime = 0L;
		this.holdStart = 0L;
	}

	public final void setReleased(boolean val) {
		this.released = val;
	}

	public final boolean getMultiTouch() {
		return this.multiTouch;
	}

	public final boolean getPointerLocked() {
		return this.pointerLocked;
	}

	public final boolean getGestureStarted() {
		return this.gestureStarted;
	}

	public final boolean getReleased() {
		return this.released;
	}

	public final PointF getReleasePos() {
		return this.releasePos;
	}

	public final PointF getStartPos() {
		return this.startPos;
	}

	public final PointF getCurrentPos() {
		return this.currentPos;
	}

	public final float getDeltaX() {
		return this.deltaX;
	}

	/**
	 * Zero until both start and current positions exist.
	 */
	public final float getTotalDx() {
		return this.currentPos != null && this.startPos != null ? this.currentPos.x - this.startPos.x : 0.0F;
	}

	public final float getTotalDy() {
		return this.currentPos != null && this.startPos != null ? this.currentPos.y - this.startPos.y : 0.0F;
	}

	public final float getDeltaY() {
		return this.deltaY;
	}

	public final long getMoveInterval() {
		return this.moveInterval;
	}
}
