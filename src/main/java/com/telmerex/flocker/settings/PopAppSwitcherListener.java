/*
 * A SwitchItem for the pop-app switcher that only keeps its PopAppScreenActivity; it adds no
 * methods.
 */
package com.telmerex.flocker.settings;

import com.telmerex.flocker.settings.widget.SwitchItem;

final class PopAppSwitcherListener implements SwitchItem {
    final PopAppScreenActivity activity;

    PopAppSwitcherListener(PopAppScreenActivity activity) {
        this.activity = activity;
    }
}
