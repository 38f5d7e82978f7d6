/*
 * Bridges the adapter's row-click callback to a list fragment by passing each clicked row's cursor
 * straight to BaseListFragment.bindCursor.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.flocker.settings.adapter.CursorClickListener;

final class CursorCallbackAdapter implements CursorClickListener
{

    final BaseListFragment fragment;

    CursorCallbackAdapter(BaseListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCursorClick(Cursor cursor)
    {
        fragment.bindCursor(cursor);
    }
}
