package com.brilezo.lock.event;

/**
 * One unit of work handed to a listener: its data, when it started and how long it runs.
 */
public class Event {
    public Object payload;
    public long startTime;
    public int duration;
}
