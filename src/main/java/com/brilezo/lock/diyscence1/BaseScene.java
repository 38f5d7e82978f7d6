package com.brilezo.lock.diyscence1;

import android.graphics.Color;
import android.graphics.Paint;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.core.SceneHost;
import com.gl.draw.GLSurfaceConfig;
import com.gl.draw.TextLabel;
import com.gl.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

/**
 * One panel of a scene host, drawn in screen pixels: a title bar (its height is contentTop) over
 * the panel's content. A tap on the title bar asks the panel whether it is done.
 */
public abstract class BaseScene {
    protected final SceneHost controller;
    final byte id;
    /** Top of the content, below the title bar. */
    float contentTop;
    private TextLabel title;

    public BaseScene(SceneHost host, byte id) {
        this(host, id, (byte) 0);
    }

    /** The third value is the list panels' form; it does not change the panel. */
    public BaseScene(SceneHost host, byte id, byte unused) {
        this.controller = host;
        this.id = id;
        contentTop = 80 * getScale();
    }

    /** Scene sizes are given for the 480 pixel wide design. */
    public final float getScale() {
        return AppConfig.scaleX;
    }

    public final float getRightPadding() {
        return 20 * getScale();
    }

    public final Paint createTextPaint(int color, int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * getScale());
        return paint;
    }

    public final void setTitle(String text) {
        if (title == null) {
            title = new TextLabel();
        }
        title.setTextWithPaint(text, createTextPaint(Color.WHITE, 26));
    }

    public void update() {
    }

    public void draw(GL10 gl, GLSurfaceConfig config) {
        if (title != null) {
            config.fillRect(gl, 0, AppConfig.screenShortSide, 0, contentTop, 0xFF2E3A59);
            title.drawAnchored(gl, config, 20 * getScale(), contentTop / 2, 6);
        }
    }

    /** Takes a touch on the title bar: its tap calls isDone. */
    public boolean onTouchEvent(TouchTracker touch) {
        if (touch.getStartPos().y >= contentTop) {
            return false;
        }
        if (touch.getReleased() && !touch.getDragging()) {
            isDone();
        }
        return true;
    }

    public void release() {
        if (title != null) {
            title.reset();
            title = null;
        }
    }

    /** The panel shows again: the same as onResume. */
    public void resume() {
        onResume();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The panel was switched to. */
    public void onShow() {
    }

    /** Whether the panel is done, as told by a tap on its title; it then switches on itself. */
    public boolean isDone() {
        return false;
    }
}
