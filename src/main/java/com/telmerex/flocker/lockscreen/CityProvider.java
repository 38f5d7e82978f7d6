/*
 * A binder that is its own local interface: the constructor attaches the object under DESCRIPTOR,
 * asInterface hands it back to callers in the same process, and subclasses implement the city
 * operations.
 */
package com.telmerex.flocker.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The city binder that CoreService returns for START_CORE_SERVICE, and its client view.
 */
public abstract class CityProvider extends Binder implements IInterface {
    private static final String DESCRIPTOR = "com.telmerex.flocker.lockscreen.CityProvider";

    /**
     * Registering under DESCRIPTOR is what lets asInterface find this object through
     * queryLocalInterface.
     */
    public CityProvider() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null, and so does a binder with nothing attached under DESCRIPTOR.
     */
    public static CityProvider asInterface(IBinder binder) {
        return binder == null ? null : (CityProvider) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void registerCallback(CityListener listener) throws RemoteException;

    public abstract void removeListener(CityListener listener) throws RemoteException;

    public abstract void refresh() throws RemoteException;

    public abstract int getLocationCode(boolean refresh) throws RemoteException;

    public abstract void saveCityName(String cityName) throws RemoteException;

    public abstract int getCityCode() throws RemoteException;
}
