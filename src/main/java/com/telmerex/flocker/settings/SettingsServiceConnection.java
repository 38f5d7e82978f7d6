/*
 * Connects a settings activity to the prefs service. On connect it stores the binder's interface
 * in activity.prefsService, registers the activity's callback and calls onServiceBound. On
 * disconnect it clears prefsService and calls onServiceUnbound.
 */
package com.telmerex.flocker.settings;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.telmerex.flocker.lockscreen.CityProvider;

final class SettingsServiceConnection implements ServiceConnection
{

    final BaseSettingActivity activity;

    SettingsServiceConnection(BaseSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.prefsService = CityProvider.asInterface(service);
        try
        {
            // A failed registration is only logged; the service interface stays stored and
            // onServiceBound still runs.
            activity.prefsService.registerCallback(activity.prefsCallback);
        }
        catch (RemoteException e)
        {
            Log.e("FLocker.App", "Failed to register IPrefsServiceCallback", e);
        }
        BaseSettingActivity.onServiceBound();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Once this field is cleared, code that uses prefsService has to check it for null.
        activity.prefsService = null;
        BaseSettingActivity.onServiceUnbound();
    }
}
