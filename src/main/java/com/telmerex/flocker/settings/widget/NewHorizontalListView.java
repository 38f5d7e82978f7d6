/*
 * Shows an adapter's items in a horizontal row that scrolls by drag and fling, keeping only the
 * children that overlap the view. scrollOffset is the target and currentX is the position the
 * children sit at. Each onLayout moves the children by the difference, sends those that leave into
 * recycled, and asks the adapter for new ones at either end. While scroller runs, onLayout posts
 * layoutRunnable again.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its adapter's views out side by side and scrolls them horizontally by drag
 * and fling. Only the visible children exist; views scrolled out are reused.
 */
public class NewHorizontalListView extends AdapterView<ListAdapter> {
    ListAdapter adapter;
    /** Adapter position just left of the first child. */
    int leftViewIndex = -1;
    /**
     * Adapter position of the next item to add on the right, one past the last child.
     */
    private int rightViewIndex;
    /** The scroll position the next layout moves to. */
    int scrollOffset;
    private int currentX;
    /**
     * Largest scroll position; it stays Integer.MAX_VALUE until the adapter's last item has been
     * added, and reset restores that.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child in pixels, zero or negative while that child is partly scrolled
     * out.
     */
    private int displayOffset;
    private boolean dataChanged;
    OnItemClickListener onItemClickListener;
    OnItemLongClickListener onItemLongClickListener;
    OnItemSelectedListener onItemSelectedListener;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final HorizontalListDataObserver dataObserver = new HorizontalListDataObserver(this);
    private final Runnable layoutRunnable = new HorizontalListLayoutRunnable(this);
    /**
     * Removed children, given back to the adapter as convertView; poll gives null when empty, so
     * the adapter builds a new view.
     */
    private final LinkedList<View> recycled = new LinkedList<View>();

    public NewHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new HorizontalListGestureListener(this));
    }

    /** Marks the data changed, so the next layout rebuilds the children. */
    static void markDataChanged(NewHorizontalListView view) {
        view.dataChanged = true;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Back to the first item, with no children. */
    synchronized void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        scrollOffset = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
    }

    boolean handleDown() {
        scroller.forceFinished(true);
        return true;
    }

    boolean handleFling(float velocityX) {
        synchronized (this) {
            // The velocity is negated because a leftward swipe has negative velocity but must
            // raise the scroll position; the fling stays between 0 and maxX.
            scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Rebuilds from the first item but keeps the old position: with currentX 0 and
        // scrollOffset oldX, the fill adds items until they reach oldX plus the width, and the
        // final removeHiddenChildren(0) drops those left of the view.
        if (dataChanged) {
            int oldX = currentX;
            reset();
            scrollOffset = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
        }
        if (scrollOffset <= 0) {
            scrollOffset = 0;
            scroller.forceFinished(true);
        }
        if (scrollOffset >= maxX) {
            scrollOffset = maxX;
            scroller.forceFinished(true);
        }
        // currentX 100 and scrollOffset 130 give dx -30, so every child shifts 30 px left.
        int dx = currentX - scrollOffset;
        removeHiddenChildren(dx);
        fillList(dx);
        if (scrollOffset > maxX) {
            // The last item came into view: the list stops at its end.
            scrollOffset = maxX;
            scroller.forceFinished(true);
            // dx is computed again for the clamped offset, and the left side is filled again
            // because the smaller move can uncover it.
            dx = currentX - scrollOffset;
            fillList(dx);
        }
        positionChildren(dx);
        removeHiddenChildren(0);
        currentX = scrollOffset;
        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }

    /**
     * viewPos -1 appends and 0 puts the child first; a child with no layout params wraps its width
     * and fills the height, measured at most the list's size.
     */
    private void addAndMeasure(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /** Right edge of the last child, before the move by dx; the first child starts at displayOffset. */
    private int rightEdge() {
        int right = displayOffset;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        return right;
    }

    /**
     * Adds items on the right until the moved right edge reaches the width or the adapter runs
     * out, then on the left until the moved first child starts at or before 0. Adding the last
     * item sets maxX to the scroll position where its right edge meets the view's: currentX 200,
     * right 900 and width 480 give 620, and content narrower than the view gives 0.
     */
    private void fillList(int dx) {
        int right = rightEdge();
        while (right + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, recycled.poll(), this);
            addAndMeasure(child, -1);
            right += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                maxX = Math.max(0, currentX + right - getWidth());
            }
            rightViewIndex++;
        }
        while (displayOffset + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, recycled.poll(), this);
            addAndMeasure(child, 0);
            displayOffset -= child.getMeasuredWidth();
            leftViewIndex--;
        }
    }

    /**
     * Recycles leading children whose right edge after the move is at or before 0, moving
     * displayOffset and leftViewIndex past each, then trailing children whose left edge lands at
     * or beyond the width.
     */
    private void removeHiddenChildren(int dx) {
        View child = getChildAt(0);
        while (child != null && displayOffset + child.getMeasuredWidth() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        int right = rightEdge();
        child = getChildAt(getChildCount() - 1);
        while (child != null && right - child.getMeasuredWidth() + dx >= getWidth()) {
            right -= child.getMeasuredWidth();
            recycled.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionChildren(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }
}
