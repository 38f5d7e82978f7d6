/*
 * Wraps the inflated footer layout and shows or collapses it by changing its layout height, not
 * its visibility, starting the loading animation when shown. isShowing reports which of the two
 * was called last.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.flocker.R;

public final class FooterView extends LinearLayout {

    private View footerView;
    private ImageView loadingIcon;
    private Animation loadingAnimation;

    private boolean showing;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so addView gives it default LinearLayout params, which hide
        // and show cast and edit.
        footerView = LayoutInflater.from(context).inflate(R.layout.footer, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.footer_loading_icon);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_footer);
        // A linear interpolator keeps the animation at a constant rate.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        this.addView(footerView);
    }

    /**
     * Hide the footer view.
     */
    public void hide() {
        showing = false;
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        // Height 0 collapses the footer while it stays in the layout; the loading animation is not
        // stopped here.
        lp.height = 0;
        footerView.setLayoutParams(lp);
    }

    /**
     * The footer view is displayed and the loading animation is started.
     */
    public void show() {
        showing = true;
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(lp);

        // Each show restarts the animation from its beginning.
        if (null != loadingIcon) {
            loadingIcon.startAnimation(loadingAnimation);
        }
    }

    /**
     * If the footer view is displayed to the user.
     *
     * @return true when the footer view is displayed
     */
    public boolean isShowing() {
        return showing;
    }
}
