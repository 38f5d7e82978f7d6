package com.brilezo.lock.object.control;

import com.brilezo.lock.object.element.LockObject;
import com.gl.view.TouchTracker;

/**
 * A scene object that runs its action ("unlock" unlocks the scene) when it is tapped: pressed and
 * released on it.
 */
public class ActionObject extends LockObject {
    private String action;
    protected boolean pressed;

    public ActionObject(String name, int layer) {
        super(name, layer);
    }

    public final void setAction(String action) {
        this.action = action;
    }

    /** Takes a touch that starts on the object, and every later event of it until release. */
    @Override
    public boolean handleEvent(TouchTracker touch) {
        if (touch.getReleased()) {
            if (!pressed) {
                return false;
            }
            pressed = false;
            if (contains(touch.getCurrentPos().x, touch.getCurrentPos().y) && "unlock".equals(action)) {
                getLoadListener().unlock();
            }
            return true;
        }
        if (touch.getPointerLocked()) {
            pressed = contains(touch.getStartPos().x, touch.getStartPos().y);
        }
        return pressed;
    }

    @Override
    public void onStart() {
        pressed = false;
    }
}
