/*
 * Names each new thread BackgroundTask #1, #2 and so on in creation order; the atomic counter
 * keeps the numbers distinct when threads are made concurrently.
 */
package com.telmerex.flocker.common;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class BackgroundThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "BackgroundTask #" + count.getAndIncrement());
    }
}
