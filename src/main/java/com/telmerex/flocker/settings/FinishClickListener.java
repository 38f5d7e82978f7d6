/*
 * Click listener that finishes the BaseSettingActivity it was created with, whichever view was
 * clicked.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class FinishClickListener implements android.view.View.OnClickListener
{

    final BaseSettingActivity activity;

    FinishClickListener(BaseSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
