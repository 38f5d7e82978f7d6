/*
 * A SwitchItem for the banner switcher that only keeps its owning SceneListFragment; it adds no
 * methods.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.widget.SwitchItem;

final class ImageSwitcherListener implements SwitchItem {
    final SceneListFragment fragment;

    ImageSwitcherListener(SceneListFragment fragment) {
        this.fragment = fragment;
    }

}
