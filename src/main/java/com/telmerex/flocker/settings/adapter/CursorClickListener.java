/*
 * Callback that receives a cursor already moved to the clicked item's row.
 */
package com.telmerex.flocker.settings.adapter;

import android.database.Cursor;

public interface CursorClickListener {
	public void onCursorClick(Cursor cursor);
}
