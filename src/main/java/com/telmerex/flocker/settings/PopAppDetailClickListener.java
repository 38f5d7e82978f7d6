/*
 * Opens the banner action of the image PopAppScreenActivity's switcher currently shows, looking it
 * up in the list given at construction.
 */
package com.telmerex.flocker.settings;

import android.view.View;

import com.telmerex.flocker.common.model.BannerItem;
import com.telmerex.flocker.settings.function.BannerActions;

import java.util.List;

final class PopAppDetailClickListener implements View.OnClickListener {
    final PopAppScreenActivity activity;
    final List items;

    PopAppDetailClickListener(PopAppScreenActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        final int currentItem = activity.imageSwitcher.getCurrentIndex();
        // The bounds check keeps an out-of-range switcher index from throwing; items must hold
        // BannerItem objects or the cast fails.
        if (currentItem >= 0 && currentItem < items.size()) {
            final BannerItem item = (BannerItem) items.get(currentItem);
            BannerActions.open(activity, item.getActionType(), item.getActionValue());
        }
    }
}
