/*
 * Hosts app widgets under host id 1024 and shows every widget in a MusicWidgetHostView.
 */
package com.telmerex.flocker.common;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;

import com.telmerex.flocker.lockscreen.MusicWidgetHostView;

public final class MusicAppWidgetHost extends AppWidgetHost {
    public MusicAppWidgetHost(Context context) {
        super(context, 1024);
    }

    @Override
    protected final AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new MusicWidgetHostView(context);
    }

    @Override
    public final void stopListening() {
        super.stopListening();
        // clearViews exists from API 11. Calling it after stopListening drops the views the host
        // holds, so later widgets are created again through onCreateView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clearViews();
        }
    }
}
