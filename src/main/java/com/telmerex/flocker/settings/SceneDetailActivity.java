package com.telmerex.flocker.settings;

/**
 * A scene's detail (extras cursorType, sceneId, labelCode), opened from the store's lists. The
 * scene detail work fills it in.
 */
public class SceneDetailActivity extends BaseActivity {
}
