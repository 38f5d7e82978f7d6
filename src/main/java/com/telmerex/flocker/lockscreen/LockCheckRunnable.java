/*
 * Lets CoreService.runLockCheck be posted as a task by carrying the service it needs.
 */
package com.telmerex.flocker.lockscreen;

final class LockCheckRunnable implements Runnable {

    private final CoreService service;

    LockCheckRunnable(CoreService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CoreService.runLockCheck(service);
    }
}
