package com.telmerex.flocker.settings.widget;

import android.view.View;

/**
 * Told which child of a view is about to be shown.
 */
public interface OnViewChangingListener {
    void onViewChanging(View view, int whichChild);
}
