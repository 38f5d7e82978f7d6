package com.telmerex.flocker.lockscreen;

/**
 * Stops CoreServiceProxy a second after it went foreground; its onDestroy takes notification 1
 * down with it.
 */
final class DelayedStopTask implements Runnable {
    private final CoreServiceProxy proxy;

    DelayedStopTask(CoreServiceProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {
        proxy.stopSelf();
    }
}
