/*
 * Opens the banner action for the image the fragment's switcher currently shows, passing that
 * banner's action type and value to BannerActions.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.common.model.BannerItem;
import com.telmerex.flocker.settings.function.BannerActions;

final class ImageSwitcherClickListener implements View.OnClickListener {
    final SceneListFragment fragment;

    ImageSwitcherClickListener(SceneListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final int currentItem = fragment.imageSwitcher.getCurrentIndex();
        // The index is checked against items, so a negative or stale switcher index does nothing.
        if (currentItem >= 0 && currentItem < fragment.items.size()) {
            final BannerItem item = fragment.items.get(currentItem);
            BannerActions.open(fragment.getActivity(), item.getActionType(), item.getActionValue());
        }
    }
}
