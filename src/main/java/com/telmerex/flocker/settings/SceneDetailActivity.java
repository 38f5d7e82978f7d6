package com.telmerex.flocker.settings;

import android.os.Bundle;

/**
 * A scene's detail (extras cursorType, sceneId, labelCode), opened from the store's lists: it
 * shows a SceneFragment for the scene.
 */
public class SceneDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SceneFragment.newInstance(getIntent().getExtras())).commit();
        }
    }
}
