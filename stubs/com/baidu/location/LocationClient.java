package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the location client of Baidu's location SDK, which no package registry serves and
 * which needs the device's radios. It reports the location that the run sets: the city named by
 * the setting (system property) "baidu.location.city" as a network fix (type 161), or, when that
 * is unset, a failure (type 62). Each result is handed to the registered listener on the main
 * thread, after the call that asked for it returns.
 */
public class LocationClient {
    public static final String CITY = "baidu.location.city";

    private final Handler main = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Registers the listener that gets the results. */
    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /** Starts the client and asks for a first location. */
    public void start() {
        started = true;
        deliver();
    }

    /** Asks for a location: 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    /** Stops the client; no result follows. */
    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        final String city = System.getProperty(CITY, "");
        final BDLocation location = city.isEmpty() ? new BDLocation(62, null) : new BDLocation(161, city);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
