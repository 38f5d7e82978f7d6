package com.brilezo.lock.event;

/**
 * What a TaskPool hands to an EventListener: a payload and the time span it concerns.
 */
public class Event {
	public Object payload;
	/** System.currentTimeMillis() when the event was raised. */
	public long startTime;
	/** In milliseconds. */
	public int duration;
}
