package com.brilezo.lock.event;

/**
 * What a task or an event listener is handed: a payload, and the time span it covers.
 */
public class Event {
    public Object payload;
    /** Milliseconds since the epoch. */
    public long startTime;
    /** Milliseconds. */
    public int duration;
}
