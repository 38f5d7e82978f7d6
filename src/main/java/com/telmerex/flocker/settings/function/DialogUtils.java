package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;

/**
 * Messages and the network check that comes before a load.
 */
public final class DialogUtils {
    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Activity activity) {
        showMessage(activity, R.string.notify_network_error);
    }

    /**
     * True when a load must not run now: there is no network, or, when wifiOnly is set, the user
     * allows loading over Wi-Fi only and the network is another one. The message is shown when
     * prompt is set.
     */
    public static boolean showMobileNetworkDialog(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean blocked = info == null || !info.isConnected()
                || wifiOnly && info.getType() != ConnectivityManager.TYPE_WIFI && CachedPreferences.isConnByWifiEnabled(activity);
        if (blocked && prompt) {
            showMessage(activity, messageId);
        }
        return blocked;
    }

    public static boolean checkAndPrompt(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        return showMobileNetworkDialog(activity, messageId, wifiOnly, prompt);
    }

    public static boolean showDialogIfNeeded(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        return showMobileNetworkDialog(activity, messageId, wifiOnly, prompt);
    }
}
