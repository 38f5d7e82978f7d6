package com.brilezo.lock.core;

/**
 * What a panel of a scene (a BaseScene) asks of the scene that holds it: to show another of its
 * panels, by id.
 */
public interface SceneHost {
    void switchTo(byte id);

    /** The next switch shows the panels' content afresh. */
    void prepareSwitch();

    /** As prepareSwitch, unless that cannot be done now; false then. */
    boolean tryPrepareSwitch();
}
