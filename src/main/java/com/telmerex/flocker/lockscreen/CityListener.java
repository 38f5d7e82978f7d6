package com.telmerex.flocker.lockscreen;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client of the city binder; CoreService sends it the city name when the city changes.
 */
public interface CityListener extends IInterface {

    void onMessage(String message) throws RemoteException;
}
