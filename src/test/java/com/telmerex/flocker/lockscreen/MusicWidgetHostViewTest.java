/*
 * Checks under Robolectric that the music widget host builds a MusicWidgetHostView for widget id
 * 5, and that this view keeps that id and blocks focus from reaching its children.
 */
package com.telmerex.flocker.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.MusicAppWidgetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetHostViewTest {

    @Test
    public void hostCreatesMusicViewWithErrorLayout() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetHostView view = new MusicAppWidgetHost(context)
                .createView(context, 5, new AppWidgetProviderInfo());

        assertTrue(view instanceof MusicWidgetHostView);
        assertEquals(5, view.getAppWidgetId());
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, view.getDescendantFocusability());
        // The cast to TextView is part of the check: the error view must be a TextView whose text
        // equals the appwidget_error string.
        TextView error = (TextView) ((MusicWidgetHostView) view).getErrorView();
        assertEquals(context.getString(R.string.appwidget_error), error.getText().toString());
    }
}
