package com.brilezo.lock.event;

/**
 * Receives an event: the scene's unlock, or the run of a task that a TaskPool took.
 */
public interface EventListener<E extends Event> {
    void onEvent(E event);
}
