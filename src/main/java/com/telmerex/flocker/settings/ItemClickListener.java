/*
 * Turns a list selection into navigation. The position indexes activity.items, and that item's
 * name and value go to SettingsNavigator.navigate. The position must lie within items, or get
 * throws.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.common.data.SettingItem;
import com.telmerex.flocker.settings.function.SettingsNavigator;
import com.telmerex.flocker.settings.widget.OnItemSelectListener;

final class ItemClickListener implements OnItemSelectListener {

    final SettingsActivity activity;

    ItemClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int position) {
        SettingItem item = activity.items.get(position);
        SettingsNavigator.navigate(activity, item.getName(), item.getValue());
    }
}
