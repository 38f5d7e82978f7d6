/*
 * Lists locally stored scenes from the new-scene content URI under loader id 1, and opens
 * SceneDetailActivity for a tapped row. Rows are sorted with scenes in use first, then built-in
 * DIY scenes, then by most recent update. On each resume the fragment registers as a SyncManager
 * listener.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.brilezo.lock.sync.SyncManager;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.scene.SceneSettings;

import java.lang.reflect.Field;

public final class LocalSceneListFragment extends BaseListFragment {

    /**
     * Fragments are recreated through their public no-argument constructor, so localOnly is set
     * here as well as in newInstance.
     */
    public LocalSceneListFragment() {
        localOnly = true;
    }

    public static LocalSceneListFragment newInstance() {
        LocalSceneListFragment fragment = new LocalSceneListFragment();
        fragment.localOnly = true;
        // Capacity 2 matches the two keys put below.
        Bundle args = new Bundle(2);
        args.putInt("loaderId", 1);
        args.putInt("layoutResId", R.layout.fragment_local_scene_item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final Loader<Cursor> createLoader(int id) {
        CursorLoader cursorLoader = null;
        // Only id 1 builds a loader; any other id returns null.
        switch (id) {
            case 1:
                // Keeps rows whose scene_state is not 1, plus rows in state 1 whose progress state
                // is neither 1 nor 0. The four arguments fill the placeholders in order.
                cursorLoader = new CursorLoader(getActivity(), NewSceneContract.contentUri,
                        SceneSettings.PROJECTION,
                        "scene_state<>? OR (scene_state=? AND scene_progress_state<>? AND scene_progress_state<>?) ",
                        new String[] { String.valueOf(1),
                                String.valueOf(1),
                                String.valueOf(1),
                                String.valueOf(0) },
                        "scene_in_use DESC, scene_diy_built_in DESC, scene_update_time DESC");
                break;
        }
        return cursorLoader;
    }

    @Override
    protected final void bindCursor(Cursor cursor) {
        // A null cursor opens nothing. Column 1 of the row holds the scene id.
        if (cursor != null) {
            Intent intent = new Intent(getActivity(), SceneDetailActivity.class)
                    .putExtra("cursorType", 3)
                    .putExtra("sceneId", cursor.getInt(1));
            startActivity(intent);
        }
    }

    @Override
    protected final CursorAdapter createAdapter() {
        return super.createAdapter();
    }

    @Override
    protected final void onRetry() {
        // Acts only while no adapter exists yet.
        if (adapter == null) {
            super.createAdapter();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Reset the support library's child fragment manager after detaching
        try {
            // The private field is found by name through reflection. If it is missing or cannot be
            // set, the Throwable catch ignores the failure.
            Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFMField.setAccessible(true);
            childFMField.set(this, null);
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SyncManager.getInstance().registerListener(this);
    }
}
