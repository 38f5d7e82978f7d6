/*
 * Switches a home-key test mode on or off for LockscreenActivity through a reflected system binder
 * service and a series of watch-service broadcasts. toggleHomeKeyTest sends the key and value
 * strings over a binder transaction. When enabling, it then broadcasts event 4 and starts a
 * repeating event 2 through postWatchEvent; when disabling, it cancels the repeat and broadcasts
 * event 3. The repeat lives in WatchEventHandler, which calls postWatchEvent whenever message 0
 * fires.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.telmerex.flocker.FLockerApp;

public final class HomeKeyHelper {

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    private static Handler handler = new WatchEventHandler();

    static void postWatchEvent() {
        // Removing any pending message 0 first keeps a single repeat scheduled, so repeated calls
        // do not multiply the chain.
        handler.removeMessages(0);

        Intent intentMonitor = new Intent();
        intentMonitor.setAction("com.yulong.action.YLUIWatchService")
                .putExtra("event", 2).putExtra("type", 0).putExtra("time", 32000)
                .putExtra("packageName", "com.brilezo.lock.dandelion")
                .putExtra("className", LockscreenActivity.class.getName());

        FLockerApp.appContext.sendBroadcast(intentMonitor);
        // The next watch is due after 30000 ms, which is 2000 ms less than the time extra sent in
        // this broadcast.
        handler.sendEmptyMessageDelayed(0, 30000);
    }

    public static void toggleHomeKeyTest(boolean state) {
        Parcel data = null;
        Parcel reply = null;
        try {
            // A missing service, a blocked reflective call or a failed transact all end in the
            // Throwable catch, which only logs; the broadcasts below still run.
            IBinder uitechnoService = (IBinder) Class.forName("android.os.ServiceManager")
                    .getDeclaredMethod("getService", String.class)
                    .invoke(null, "uitechnoService");
            data = Parcel.obtain();
            reply = Parcel.obtain();
            data.writeString("yulong.homekey.test.enable");
            data.writeString(state ? "1" : "0");
            uitechnoService.transact(2, data, reply, 0);
        } catch (Throwable e) {
            Log.w("FLocker.Core", "Failed to toggle home key test to " + state, e);
        } finally {
            // Null checks cover a failure before either parcel was obtained.
            if (data != null)
                data.recycle();
            if (reply != null)
                reply.recycle();
        }

        if (state) {
            Intent intentMonitor = new Intent();
            intentMonitor.setAction("com.yulong.action.YLUIWatchService")
                    .putExtra("event", 4)
                    .putExtra("type", 0)
                    .putExtra("packageName", "com.brilezo.lock.dandelion")
                    .putExtra("className", LockscreenActivity.class.getName());

            FLockerApp.appContext.sendBroadcast(intentMonitor);
            postWatchEvent();
        } else {
            // The pending repeat is cancelled before event 3 goes out, so no further event 2
            // broadcasts follow from the handler.
            handler.removeMessages(0);

            Intent intentMonitor = new Intent();
            intentMonitor.setAction("com.yulong.action.YLUIWatchService")
                    .putExtra("event", 3)
                    .putExtra("type", 0)
                    .putExtra("packageName", "com.brilezo.lock.dandelion")
                    .putExtra("className", LockscreenActivity.class.getName());

            FLockerApp.appContext.sendBroadcast(intentMonitor);
        }
    }

}
