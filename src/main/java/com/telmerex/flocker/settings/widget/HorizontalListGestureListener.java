package com.telmerex.flocker.settings.widget;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final NewHorizontalListView listView;

	HorizontalListGestureListener(NewHorizontalListView paramNewHorizontalListView) {
		listView = paramNewHorizontalListView;
	}

	/**
	 * Compares screen coordinates, the child's on-screen location against the event's raw point,
	 * so scrolling and parent offsets do not matter.
	 */
	private static boolean isTouchInsideView(MotionEvent paramMotionEvent, View paramView) {
		Rect localRect = new Rect();
		int[] arrayOfInt = new int[2];
		paramView.getLocationOnScreen(arrayOfInt);
		int i = arrayOfInt[0];
		int j = paramView.getWidth() + i;
		int k = arrayOfInt[1];
		int m = paramView.getHeight() + k;
		localRect.set(i, k, j, m);
		return localRect.contains((int) paramMotionEvent.getRawX(), (int) paramMotionEvent.getRawY());
	}

	public final boolean onDown(MotionEvent paramMotionEvent) {
		return listView.handleDown();
	}

	/**
	 * Only horizontal velocity is passed on.
	 */
	public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return listView.handleFling(paramFloat1);
	}

	/**
	 * The first child containing the press wins. Child j maps to adapter position leftViewIndex +
	 * 1 + j; for example, leftViewIndex 4 and j 2 give 7.
	 */
	public final void onLongPress(MotionEvent paramMotionEvent) {
		int i = listView.getChildCount();
		for (int j = 0; ; j++) {
			if (j >= i)
				return;
			View localView = listView.getChildAt(j);
			if (!isTouchInsideView(paramMotionEvent, localView))
				continue;
            if (listView.onItemLongClickListener != null) {
                NewHorizontalListView localHorizontalListView = listView;
                listView.onItemLongClickListener.onItemLongClick(listView, localView, j + 1 + localHorizontalListView.leftViewIndex, listView.adapter.getItemId(j + (localHorizontalListView.leftViewIndex + 1)));
            }
            return;
		}
	}

	/**
	 * paramFloat1 is the horizontal distance since the last scroll event, truncated to int, so
	 * fractions are dropped. It is added under the lock onChanged also takes; the next layout
	 * applies it.
	 */
	public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        synchronized (listView) {
			NewHorizontalListView localHorizontalListView = listView;
            localHorizontalListView.scrollOffset = ((int) paramFloat1 + localHorizontalListView.scrollOffset);
        }
		listView.requestLayout();
        return true;
	}

	/**
	 * Always returns true, even when no child was hit. The first child hit gets the click and then
	 * the selection callback, both with position leftViewIndex + 1 + i.
	 */
	public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
        int i = 0;
        while (i < listView.getChildCount()) {
            View child = listView.getChildAt(i);
            if (!isTouchInsideView(paramMotionEvent, child)) {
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
