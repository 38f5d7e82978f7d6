package com.baidu.location;

/**
 * Stand-in for the location listener interface of Baidu's location SDK (not served by any
 * registry): the client calls onReceiveLocation(...) with each location result.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
