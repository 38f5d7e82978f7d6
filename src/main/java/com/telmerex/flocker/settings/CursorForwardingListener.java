/*
 * Passes a cursor clicked in a grid row to the owning SceneListFragment's bindCursor, which opens
 * the screen for that row.
 */
package com.telmerex.flocker.settings;

import android.database.Cursor;

import com.telmerex.flocker.settings.adapter.CursorClickListener;

final class CursorForwardingListener implements CursorClickListener {
    final SceneListFragment fragment;

    CursorForwardingListener(SceneListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCursorClick(final Cursor cursor) {
        fragment.bindCursor(cursor);
    }
}
