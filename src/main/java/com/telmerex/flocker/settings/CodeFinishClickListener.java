/*
 * Click listener that finishes the CodeSettingActivity it was created with, whichever view was
 * clicked.
 */
package com.telmerex.flocker.settings;

import android.view.View;

final class CodeFinishClickListener
    implements android.view.View.OnClickListener
{

    final CodeSettingActivity activity;

    CodeFinishClickListener(CodeSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
