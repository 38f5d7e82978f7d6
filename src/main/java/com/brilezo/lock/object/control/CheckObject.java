package com.brilezo.lock.object.control;

/**
 * A check box: a toggle whose state a tap checks or clears.
 */
public class CheckObject extends ToggleObject {

    public CheckObject(String name, int layer) {
        super(name, layer);
    }
}
