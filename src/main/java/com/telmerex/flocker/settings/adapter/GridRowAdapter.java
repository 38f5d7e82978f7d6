/*
 * Arranges the rows of a cursor into a grid by wrapping an ImageCursorAdapter. Each list row is a
 * horizontal LinearLayout holding `columns` cells that the inner adapter creates and binds. The
 * row count is the cursor count divided by columns, rounded up. The cursor is swapped into both
 * adapters, and observers and change notices go to the inner one, so refreshes reach the list
 * through it. A click on a cell moves the cursor to that cell's row and passes it to the
 * CursorClickListener.
 */
package com.telmerex.flocker.settings.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.ImageLoader;

public final class GridRowAdapter <T extends ImageCursorAdapter> extends CursorAdapter implements View.OnClickListener {
	private T innerAdapter = null;
	/**
	 * The number of cells per row. It must be positive for getCount and bindView.
	 */
	private int columns = 1;
	private CursorClickListener listener;
	/**
	 * Set to 1 by the constructor and never read in this class.
	 */
	public int viewMode;

	public GridRowAdapter(Context context, int cols, T adapter) {
		// Starts with no cursor, and automatic requery is off. Data arrives through swapCursor.
		super(context, null, false);
		columns = cols;
		mContext = context;
		innerAdapter = adapter;
		viewMode = 1;
	}
	
	public final ImageLoader getImageLoader() {
        return innerAdapter.getImageLoader();
    }
	
	public final void setOnRowClickListener(CursorClickListener onClickListener) {
		listener = onClickListener;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return innerAdapter.areAllItemsEnabled();
	}

	/**
	 * After this call, only notifyDataSetChanged and onClick tolerate the cleared fields; the
	 * other delegating methods need innerAdapter.
	 */
	public void release() {
		innerAdapter = null;
		listener = null;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// 遍历子view设置资源
		ViewGroup row = (ViewGroup)view;
		// The cursor arrives at the row index, which is scaled to the first cell's cursor
		// position. Example: 3 columns, row 2 and count 7 give positions 6, 7 and 8; position 6 is
		// bound and the last two cells are hidden.
		int pos = cursor.getPosition() * columns;
		cursor.moveToPosition(pos);
		int count = cursor.getCount();
		for (int j=0;j < columns; j++) {
			View item = row.getChildAt(j);
			if (pos < count) {
				item.setVisibility(View.VISIBLE);
				// The absolute cursor position is kept on the cell so that onClick can move back
				// to it.
				item.setTag(R.id.cursor_click, pos);
				item.setOnClickListener(this);
				innerAdapter.bindView(item, context, cursor);
				cursor.moveToNext();
			} else {
				item.setVisibility(View.GONE);
			}
			++pos;
		}
	}

	@Override
	public int getCount() {
		int sourceCount = super.getCount();
		// For example, 7 items in 3 columns is 2.33, which rounds up to 3 rows. An empty cursor
		// gives 0.
		double exactRows = sourceCount * 1.0F / columns;
		return (int)Math.ceil(exactRows);
	}

	@Override
	public Object getItem(int position) {
		Object ret = null;
		Cursor cursor = getCursor();
		// The position here is a cursor position, not a row index. The cursor itself is returned
		// after it is moved there.
		if (cursor != null && position >= 0 && position < cursor.getCount()) {
			ret = cursor;
			cursor.moveToPosition(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return innerAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return innerAdapter.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return innerAdapter.isEnabled(position);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i=0;i < columns; i++) {
			// The inner adapter inflates and prepares each cell, and its size is then overridden
			// with the inner adapter's item dimensions.
			View item = innerAdapter.newView(context, cursor, parent);
			ViewGroup.LayoutParams params = item.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		    params.width = innerAdapter.itemWidth;
		    params.height = innerAdapter.itemHeight;
		    item.setLayoutParams(params);
		    row.addView(item);
		}
		return row;
	}

	@Override
	public void notifyDataSetChanged() {
	    if (innerAdapter != null) {
	        // Observers are registered on the inner adapter, so notifying it is what updates the
	        // list.
	        innerAdapter.notifyDataSetChanged();
	    }
	}

	@Override
	public void onClick(View item) {
		if (listener != null) {
			Cursor cursor = getCursor();
			// The cursor is repositioned before the callback, so the listener reads the clicked
			// cell's data.
			cursor.moveToPosition((Integer)item.getTag(R.id.cursor_click));
			listener.onCursorClick(cursor);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		innerAdapter.registerDataSetObserver(observer);
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// The inner adapter receives the cursor first. The superclass keeps it for getCount and
		// bindView, and its own change notice goes through the overridden notifyDataSetChanged.
		innerAdapter.swapCursor(newCursor);
		return super.swapCursor(newCursor);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		innerAdapter.unregisterDataSetObserver(observer);
	}

}
