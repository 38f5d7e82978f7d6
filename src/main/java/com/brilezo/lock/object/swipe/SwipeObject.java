package com.brilezo.lock.object.swipe;

import com.brilezo.lock.object.control.ActionObject;
import com.gl.view.TouchTracker;

/**
 * An action object that is slid to the right: released at least its own width from where it
 * rests, it runs its action; it always slides back.
 */
public class SwipeObject extends ActionObject {
    private float restX;

    public SwipeObject(String name, int layer) {
        super(name, layer);
    }

    @Override
    public void onStart() {
        super.onStart();
        restX = x;
    }

    @Override
    public boolean handleEvent(TouchTracker touch) {
        boolean taken = super.handleEvent(touch);
        if (touch.getReleased()) {
            resetSwipe();
        } else if (pressed) {
            x = restX + Math.max(0f, touch.getTotalDx());
        }
        return taken;
    }

    @Override
    protected void onTap() {
        if (x - restX >= width) {
            super.onTap();
        }
    }

    /** Back where it rests. */
    public final void resetSwipe() {
        x = restX;
    }
}
