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
    /** In the DIY editor the object is placed, not used: it takes no touch. */
    private boolean editMode;

    public ActionObject(String name, int layer) {
        super(name, layer);
    }

    public final void setAction(String action) {
        this.action = action;
    }

    /** Takes a touch that starts on the object, and every later event of it until release. */
    @Override
    public boolean handleEvent(TouchTracker touch) {
        if (editMode) {
            return false;
        }
        if (touch.getReleased()) {
            if (!pressed) {
                return false;
            }
            pressed = false;
            if (contains(touch.getCurrentPos().x, touch.getCurrentPos().y)) {
                onTap();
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

    /** Shows the object as it is at rest, not held down. */
    public final void showAction() {
        pressed = false;
    }

    public final void setEditMode(boolean edit) {
        editMode = edit;
        pressed = false;
    }

    /** Runs the action when the tap ended on the object. */
    protected void onTap() {
        if ("unlock".equals(action)) {
            getLoadListener().unlock();
        }
    }
}
