/*
 * Holds a list of image URIs and an index into it. setImageUris restarts at the first image, and
 * startSwitching posts switchImageRunnable on the handler to run after switchInterval ms.
 * stopSwitching cancels any pending post. The switching flag remembers whether to re-arm the timer
 * when the list is replaced.
 */
package com.telmerex.flocker.settings.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * Banner slideshow: shows its images in turn, one every switchInterval ms, while switching.
 */
public class MyImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {
    List<Uri> imageList;
    /**
     * -1 means no image shown yet; setImageUris increments it to 0 before showing the first image.
     */
    int currentIndex = -1;
    SwitchItem switchItem;
    final Handler handler = new Handler();
    final Runnable switchImageRunnable = new SwitchImageRunnable(this);
    long switchInterval = 4000;
    private boolean switching;

    public MyImageSwitcher(Context context) {
        this(context, null);
    }

    public MyImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        ImageView view = new ImageView(getContext());
        // FIT_XY stretches each image to fill the switcher, ignoring its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void setImageUris(List<Uri> uris) {
        imageList = uris;
        resetImageIndex();
        // The pre-increment turns -1 into 0, so the first image shows at once; uris must hold at
        // least one element, since get(0) is called.
        setNewResource(++currentIndex);
        if (switching) {
            startSwitching();
        }
    }

    void resetImageIndex() {
        currentIndex = -1;
    }

    void setNewResource(int index) {
        setImageURI(imageList.get(index));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setSwitchListener(SwitchItem item) {
        switchItem = item;
    }

    public void setAnimations(int inAnimation, int outAnimation) {
        setInAnimation(getContext(), inAnimation);
        setOutAnimation(getContext(), outAnimation);
    }

    public void startSwitching() {
        switching = true;
        // Removing first leaves a single pending post, so repeated calls don't stack timers.
        handler.removeCallbacks(switchImageRunnable);
        handler.postDelayed(switchImageRunnable, switchInterval);
    }

    public void stopSwitching() {
        switching = false;
        handler.removeCallbacks(switchImageRunnable);
    }
}
