package com.brilezo.lock.event;

/**
 * Work that a TaskPool runs for an Event.
 */
public interface EventListener {
	void onEvent(Event event);
}
