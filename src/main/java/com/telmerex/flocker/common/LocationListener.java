/*
 * Handles location callbacks for a LocationHelper and shares its handler, client and retry count.
 * A fix of an accepted type sends the city name to the handler as message 1. Any other result
 * retries three times, alternating requestLocation and start. The fourth failure resets the count
 * and sends the integer location type as message 1 instead, so the handler tells the two outcomes
 * apart by object type.
 */
package com.telmerex.flocker.common;

import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brilezo.lock.device.ErrorReporter;

final class LocationListener implements BDLocationListener {
    final LocationHelper locator;
    
    private LocationListener(LocationHelper locationHelper) {
        locator = locationHelper;
    }

    @Override
    public final void onReceivePoi(BDLocation location) {
    }

    @Override
    public final void onReceiveLocation(BDLocation location) {
        String locationMessage = "onReceiveLocation:  location = " + location;
        ErrorReporter.report();
        // A null location is ignored and does not advance the retry count.
        if (location != null) {
            final int locType = location.getLocType();
            // Only these two location types count as success, and success does not reset the retry
            // count.
            if (locType == 161 || locType == 61) {
                Message.obtain(locator.handler, 1, location.address.city).sendToTarget();
            } else {
                String countMessage = "onReceiveLocation:  mCount = " + locator.count;
                ErrorReporter.report();
                // retry the request a few times before reporting the failure code
                switch (locator.count) {
                    case 0:
                        locator.count++;
                        locator.locationClient.requestLocation();
                        break;
                        
                    case 1:
                        locator.count++;
                        locator.locationClient.start();
                        break;

                    case 2:
                        locator.count++;
                        locator.locationClient.requestLocation();
                        break;
                        
                    default:
                        locator.count = 0;
                        Message.obtain(locator.handler, 1, locType).sendToTarget();
                    }
            }
        }
        return;
    }

    /**
     * Package-level constructor; the byte argument is ignored.
     */
    LocationListener(LocationHelper locationHelper, byte unused) {
        this(locationHelper);
    }
}
