/*
 * Handles each message by calling HomeKeyHelper.postWatchEvent, which schedules the next message
 * and so keeps the 30-second watch loop going.
 */
package com.telmerex.flocker.lockscreen;

import android.os.Handler;
import android.os.Message;

final class WatchEventHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        HomeKeyHelper.postWatchEvent();
    }

}
