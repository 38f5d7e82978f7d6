package com.telmerex.flocker.lockscreen;

/**
 * A lock timeout posted on the service handler; CoreService removes and cancels it.
 */
abstract class LockTimeoutTask implements Runnable {

    abstract void cancel();
}
