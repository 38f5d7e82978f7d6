package com.telmerex.flocker.common;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.LocationClient;

/**
 * Requests the device location for the lock service (type of AppConfig.locationHelper). Its
 * LocationListener sends each final outcome to handler as a what=1 message: the city name, or
 * the failure type after three retries.
 */
public class LocationHelper {
    final Handler handler;
    final LocationClient locationClient;
    /** Retries made since the last request that started over. */
    int count;

    public LocationHelper(Context context, Handler handler) {
        this.handler = handler;
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(new LocationListener(this, (byte) 0));
        locationClient.start();
    }

    /**
     * Asks for the location again; refresh starts the retries over. Returns the client's answer:
     * 0 when asked, 1 when the client is stopped.
     */
    public int requestLocation(boolean refresh) {
        if (refresh) {
            count = 0;
        }
        return locationClient.requestLocation();
    }

    public void stop() {
        locationClient.stop();
    }
}
