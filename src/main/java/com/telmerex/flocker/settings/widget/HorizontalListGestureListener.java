/*
 * Turns gestures on the horizontal list into list actions. Down and fling go to the list view's
 * own handlers, and scroll distance builds up in its scrollOffset for the next layout. A long
 * press or a confirmed single tap is matched to the child under the finger and reported to the
 * item listeners. Every hit test compares raw screen coordinates with each child's on-screen
 * bounds.
 */
package com.telmerex.flocker.settings.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final NewHorizontalListView listView;

	HorizontalListGestureListener(NewHorizontalListView listView) {
		this.listView = listView;
	}

	/**
	 * Both sides use screen coordinates because getRawX and getRawY are screen-relative.
	 * Rect.contains counts the left and top edges as inside but not the right and bottom edges.
	 */
	private static boolean isTouchInsideView(MotionEvent event, View view) {
		Rect rect = new Rect();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int right = view.getWidth() + left;
		int top = location[1];
		int bottom = view.getHeight() + top;
		rect.set(left, top, right, bottom);
		return rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	public final boolean onDown(MotionEvent e) {
		return listView.handleDown();
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return listView.handleFling(velocityX);
	}

	public final void onLongPress(MotionEvent e) {
		int childCount = listView.getChildCount();
		for (int j = 0; ; j++) {
			if (j >= childCount)
				return;
			View child = listView.getChildAt(j);
			if (!isTouchInsideView(e, child))
				continue;
            if (listView.onItemLongClickListener != null) {
                // The adapter position is leftViewIndex + 1 + child index, so with leftViewIndex 4
                // the child at index 2 reports position 7. Only the first child hit is reported.
                listView.onItemLongClickListener.onItemLongClick(listView, child, j + 1 + listView.leftViewIndex, listView.adapter.getItemId(j + (listView.leftViewIndex + 1)));
            }
            return;
		}
	}

	/**
	 * distanceX is the horizontal distance since the last scroll event, truncated to int, so
	 * fractions are dropped. It is added under the lock onChanged also takes; the next layout
	 * applies it.
	 */
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (listView) {
            listView.scrollOffset = ((int) distanceX + listView.scrollOffset);
        }
		listView.requestLayout();
        return true;
	}

	public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Returns true whether or not a child was hit. A hit child goes to the click listener and
        // then to the selection listener, with the same position and id.
        int i = 0;
        while (i < listView.getChildCount()) {
            View child = listView.getChildAt(i);
            if (!isTouchInsideView(e, child)) {
                i++;
                continue;
            }

            if (listView.onItemClickListener != null) {
                listView.onItemClickListener.onItemClick(listView, child, listView.leftViewIndex + 1 + i, listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
            }
            if (listView.onItemSelectedListener != null) {
                listView.onItemSelectedListener.onItemSelected(listView, child, listView.leftViewIndex + 1 + i, listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
            }

            break;
        }
        return true;
	}
}
