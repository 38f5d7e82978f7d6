/*
 * Issues one position request per event and hands the reply to AppPositionCallback, which reads
 * this fetcher's listener; when SceneApi is unavailable the listener gets false at once.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.telmerex.locker.api.dtd.app.AppPositionResult;

public final class AppPositionFetcher implements EventListener {
    PositionListener listener;
    private boolean busy;
    private long lastStartTime;

    public AppPositionFetcher(PositionListener listener) {
        super();
        this.listener = listener;
    }

    public final boolean isBusy() {
        boolean result;
        // Busy while a request is being issued or within 15000 ms of the last start: started at t,
        // a check at t+14999 is busy, at t+15000 it is not.
        if(this.busy || System.currentTimeMillis() - lastStartTime < 15000) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final void onEvent(Event event) {
        busy = true;
        lastStartTime = System.currentTimeMillis();
        AppPositionCallback callback = new AppPositionCallback(this);
        try {
            if(SceneApi.isAvailable()) {
                SceneApi.requestAppPosition(callback, AppPositionResult.class);
            } else if(listener != null) {
                listener.onPositionResult(false, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Cleared once the request call returns; after that only the 15 s window keeps isBusy
        // true.
        busy = false;
    }
}
