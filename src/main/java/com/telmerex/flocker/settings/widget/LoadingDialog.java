package com.telmerex.flocker.settings.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog that the app shows while it loads (DialogUtils.showProgressDialog).
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }
}
