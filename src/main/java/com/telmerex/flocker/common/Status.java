package com.telmerex.flocker.common;

/**
 * The life of a BackgroundTask: each runs once, PENDING to RUNNING to FINISHED.
 */
public enum Status {
    PENDING,
    RUNNING,
    FINISHED
}
