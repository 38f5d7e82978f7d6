/*
 * Hosts an app widget while keeping focus away from the widget's children. It shows the app's own
 * error layout when the widget cannot be displayed, and records the current screen orientation
 * each time new remote views arrive.
 */
package com.telmerex.flocker.lockscreen;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.telmerex.flocker.R;

public class MusicWidgetHostView extends AppWidgetHostView {

    private Context context;

    private LayoutInflater inflater;

    private int orientation;

    public MusicWidgetHostView(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getDescendantFocusability() {
        // Blocking descendant focus keeps key focus on the host, never inside the remote layout.
        return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
    }

    @Override
    protected View getErrorView() {
        // The layout is inflated with attachToRoot false, so the host view adds it itself.
        return inflater.inflate(R.layout.appwidget_error, this, false);
    }

    @Override
    public void updateAppWidget(RemoteViews remoteViews) {
        orientation = context.getResources().getConfiguration().orientation;
        super.updateAppWidget(remoteViews);
    }

}
