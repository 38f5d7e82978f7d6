package com.telmerex.flocker.common;

import android.os.Message;

import com.baidu.location.a;
import com.baidu.location.c;
import com.brilezo.lock.device.ErrorReporter;

/**
 * Receives location callbacks and forwards each final outcome to the helper's handler as a what=1
 * message.
 */
final class LocationListener implements c {
    final LocationHelper locator;
    
    private LocationListener(LocationHelper paramLocationHelper) {
        locator = paramLocationHelper;
    }

    @Override
    public final void b(a locationClient) {
    }

    @Override
    public final void a(a locationClient) {
        String locationMessage = "onReceiveLocation:  location = " + locationClient;
        ErrorReporter.report();
        if (locationClient != null) {
            final int locType = locationClient.e();
            // Only types 161 and 61 send the location payload; every other type enters the retry
            // path. A success does not reset count.
            if (locType == 161 || locType == 61) {
                Message.obtain(locator.handler, 1, locationClient.b.b).sendToTarget();
            } else {
                String countMessage = "onReceiveLocation:  mCount = " + locator.count;
                ErrorReporter.report();
                // retry the request a few times before reporting the failure code
                switch (locator.count) {
                    case 0:
                        locator.count++;
                        locator.locationClient.c();
                        break;
                        
                    case 1:
                        locator.count++;
                        locator.locationClient.b();
                        break;

                    case 2:
                        locator.count++;
                        locator.locationClient.c();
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
     * The byte parameter only tells this package-visible constructor apart from the private one.
     */
    LocationListener(LocationHelper locationHelper, byte paramByte) {
        this(locationHelper);
    }
}
