/*
 * Switches between a loading spinner and a status image chosen by an EmptyState, looking up both
 * children by id on the first state change. A no-data state never replaces a network or server
 * error, so an error image stays up once shown.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telmerex.flocker.R;

/**
 * The widget with which indicates an empty view when no data is being
 * displayed.
 */
public final class EmptyView extends LinearLayout {

    /**
     * Starts as LOADING, so a first setState(LOADING) returns early and the inflated layout's own
     * visibilities stay in place.
     */
    private EmptyState state = EmptyState.LOADING;
    private ProgressBar progressBar;
    private ImageView statusImage;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the layout state.
     *
     * @return the layout state.
     */
    public EmptyState getState() {
        return state;
    }

    /**
     * Layout the empty view.
     *
     * @param newState the empty layout state.
     */
    public void setState(EmptyState newState) {
        if (newState == state) {
            return;
        }
        // An empty result after a failed request keeps the error image instead of showing the
        // no-data image.
        if (newState == EmptyState.NO_DATA
                && (state == EmptyState.NETWORK_ERROR || state == EmptyState.SERVER_ERROR)) {
            return;
        }

        state = newState;
        // Both children are looked up lazily, so the views with loading_progress and
        // loading_indicator must already be inside this view before the first real state change.
        if (null == progressBar) {
            progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        }
        if (null == statusImage) {
            statusImage = (ImageView) findViewById(R.id.loading_indicator);
        }

        switch (state) {
        case LOADING:
            progressBar.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
            break;

        case NO_DATA:
            progressBar.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setBackgroundResource(R.drawable.bg_no_data);
            break;

        case SERVER_ERROR:
            progressBar.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setBackgroundResource(R.drawable.bg_error_network);
            break;

        case NETWORK_ERROR:
            progressBar.setVisibility(View.GONE);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setBackgroundResource(R.drawable.bg_no_network);
            break;

        default:
            break;
        }
    }
}
