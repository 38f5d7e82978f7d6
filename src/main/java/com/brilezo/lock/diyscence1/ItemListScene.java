/*
 * Base for a scrolling, clipped list of ListItem rows drawn in the scene's content area.
 * scrollOffset is zero at the top and grows negative as the list scrolls up, down to -maxScroll,
 * which updateScrollBounds derives from itemCount with eight rows visible. onTouchEvent drags the
 * list, starts a decaying fling on release, highlights the row under a press, and on release
 * reports a tap or a close-button hit to subclasses through onItemTap and onItemSwipe. update
 * advances the fling each frame and recomputes the range of rows that draw paints.
 */
package com.brilezo.lock.diyscence1;

import android.graphics.Rect;

import com.gl.draw.GLSurfaceConfig;
import com.gl.view.TouchTracker;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.core.SceneHost;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class ItemListScene extends BaseScene {

    /**
     * Vertical shift in pixels applied to every row: 0 at the top, -maxScroll at the bottom.
     */
    protected float scrollOffset;
    /**
     * Maintained by addItem and removeItem rather than read from items.
     */
    protected int itemCount;
    private float maxScroll;
    private int firstVisible;
    private int lastVisible;
    private boolean scrollable;
    private Rect clipRect;
    private float touchX;
    private float touchY;
    private boolean flinging;
    private boolean flingUp;
    private int flingSpeed;
    private int selectedIndex;
    protected List<ListItem> items = new ArrayList<>();
    /**
     * Row height: 80 before the constructor multiplies it by the scene scale, for example 160 at
     * scale 2.
     */
    float itemHeight = 80f;

    public ItemListScene(SceneHost host, byte id) {
        super(host, id, (byte)0);

        itemHeight *= getScale();
    }

    private void updateVisibleRange(float offset) {
        // A window of 16 rows starts three rows above the first one on screen. With itemHeight 80
        // and offset -800, the top visible row is 10, so rows 7 to 22 are drawn, capped at
        // itemCount; when the list cannot scroll, every row is drawn.
        int visibleCount = 16;
        // offset 向上滚动时为负数
        int startIndex = (int) (-offset / itemHeight) - 3;
        if (scrollable) {
            startIndex = startIndex <= 0 ? 0 : startIndex;
        } else {
            startIndex = 0;
        }
        firstVisible = startIndex;
        lastVisible = firstVisible + visibleCount;
        lastVisible = scrollable ? ((lastVisible > itemCount) ? itemCount : lastVisible) : itemCount;
    }

    @Override
    public final void update() {
        super.update();

        if (flinging) {
            // A positive speed moves rows down toward the top edge and decays by 3 per frame above
            // 10, then by 1. A speed of 22 adds 19, 16, 13, 10, 9 and so on, until the speed
            // reaches 0 or scrollOffset reaches 0.
            if (!flingUp) {
                flingSpeed -= flingSpeed > 10 ? 3 : 1;
                scrollOffset += flingSpeed;
                if (flingSpeed <= 0) {
                    flingSpeed = 0;
                    flinging = false;
                }
                if (scrollOffset >= 0) {
                    scrollOffset = 0;
                    flinging = false;
                }
            } else {
                // An upward fling mirrors this with a negative speed rising toward 0, and stops at
                // -maxScroll.
                flingSpeed += flingSpeed < 10 ? 3 : 1;
                scrollOffset += flingSpeed;
                if (flingSpeed >= 0) {
                    flingSpeed = 0;
                    flinging = false;
                }
                if (scrollOffset <= -maxScroll) {
                    flinging = false;
                    scrollOffset = -maxScroll;
                }
            }
        }

        updateVisibleRange(scrollOffset);
    }

    /**
     * Releases the row's sprites before removing it, and ignores a sequence at or past the end;
     * maxScroll is not recomputed here, only in updateScrollBounds.
     */
    protected final void removeItem(int sequence) {
        if (items != null && sequence < items.size()) {
            items.get(sequence).release();
            items.remove(sequence);
            itemCount = items.size();
        }
    }

    /**
     * Only appends; the clip area and scroll bounds are set up by setItems and updateScrollBounds.
     */
    protected final void addItem(ListItem item) {
        items.add(item);
        itemCount++;
    }

    @Override
    public void draw(GL10 gl, GLSurfaceConfig glSurfaceConfig) {
        super.draw(gl, glSurfaceConfig);

        if (items != null) {
            // The visible range includes extra rows above and below the view, so clipping to
            // clipRect hides the parts outside the eight-row area.
            glSurfaceConfig.beginClip(gl, clipRect);

            for (int index = firstVisible; index < lastVisible; index++) {
                items.get(index).draw(gl, glSurfaceConfig, index, scrollOffset);
            }

            GLSurfaceConfig.endClip(gl);
        }
    }

    /**
     * Appends to any existing rows rather than replacing them. The clip area spans the screen's
     * short side and eight rows down from contentTop, so contentTop 100 and itemHeight 80 give 100
     * to 740.
     */
    protected final void setItems(ListItem[] items) {
        if (items != null) {
            for (ListItem item : items) {
                addItem(item);
            }

            clipRect = new Rect(0, (int) contentTop, AppConfig.screenShortSide,
                    (int) (contentTop + 8 * itemHeight));
            updateScrollBounds();
        }
    }

    @Override
    public boolean onTouchEvent(TouchTracker touchTracker) {
        boolean result = true;
        touchX = touchTracker.getStartPos().x;
        touchY = touchTracker.getStartPos().y;
        // Touches that start outside the list area go to the base scene; every touch inside it
        // returns true.
        if (clipRect == null || !clipRect.contains((int) touchX, (int) touchY)) {
            result = super.onTouchEvent(touchTracker);
        } else if (touchTracker.getDragging()) {
            // Any drag cancels the highlight set on press.
            final ListItem dragged = getItem(selectedIndex);
            if (dragged != null) {
                dragged.setHighlighted(false);
            }

            if (touchTracker.getReleased()) {
                float deltaY = touchTracker.getDeltaY();
                // A release after a drag of at least 10 pixels starts a fling with the delta moved
                // 3 toward zero, so 25 becomes 22 and -14 becomes -11; the sign picks the
                // direction.
                if (Math.abs(deltaY) >= 10) {
                    flinging = true;
                    deltaY = deltaY > 0 ? (deltaY - 3) : (deltaY + 3);
                    flingUp = deltaY < 0;
                    flingSpeed = (int) deltaY;
                } else {
                    flinging = false;
                    flingSpeed = 0;
                }
            } else {
                // While dragging, the list follows the finger and is clamped between 0 and
                // -maxScroll.
                scrollOffset += touchTracker.getDeltaY();
                if (scrollOffset >= 0) {
                    scrollOffset = 0;
                } else if (scrollOffset <= -maxScroll) {
                    scrollOffset = -maxScroll;
                }
            }
        } else if (touchTracker.getReleased()) {
            // Converts to list coordinates, because containsPoint uses row positions without the
            // scroll offset.
            touchY += -scrollOffset;
            ListItem itm = getItem(selectedIndex);
            if (itm != null) {
                itm.setHighlighted(false);

                // A release inside the close-button area reports onItemSwipe; any other release
                // reports onItemTap for the row chosen when the press began.
                if (itm.hasCloseButton && itm.containsPoint(touchX, touchY, selectedIndex)) {
                    onItemSwipe(selectedIndex);
                } else {
                    onItemTap(selectedIndex);
                }
            }
        } else if (touchTracker.getPointerLocked()) {
                // Finds the row under the press: scrollOffset -160, touchY 300, contentTop 100 and
                // itemHeight 80 give (160 + 200) / 80 = 4.5, so row 4.
                selectedIndex = (int) ((-scrollOffset + (touchY - contentTop)) / itemHeight);
                if (selectedIndex < itemCount) {
                    items.get(selectedIndex).setHighlighted(true);
                }
        }

        return result;
    }

    @Override
    public void release() {
        super.release();
        if (items != null) {
            for (ListItem item : items) {
                if (item != null)
                    item.release();
            }
            items.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract void onItemTap(int position);

    protected abstract void onItemSwipe(int position);

    protected final ListItem getItem(int index) {
        return (items != null && itemCount > index) ? items.get(index) : null;
    }

    @Override
    public boolean isDone() {
        return super.isDone();
    }

    protected final int getItemCount() {
        return itemCount;
    }

    protected final void updateScrollBounds() {
        // Eight rows fit on screen, so 12 rows of height 80 give maxScroll 320. If the offset now
        // lies beyond the new limit, a downward fling at a quarter of the row height (20 for
        // height 80) moves it back toward the range.
        int hidenCount = itemCount - 8;
        scrollable = hidenCount > 0;
        maxScroll = scrollable ? hidenCount * itemHeight : 0;

        if (scrollOffset < -maxScroll) {
            flinging = true;
            flingUp = false;
            flingSpeed = (int) itemHeight / 4;
        }

        updateVisibleRange(scrollOffset);
    }
}
