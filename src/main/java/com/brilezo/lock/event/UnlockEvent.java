package com.brilezo.lock.event;

/**
 * The scene was unlocked.
 */
public class UnlockEvent extends Event {
}
