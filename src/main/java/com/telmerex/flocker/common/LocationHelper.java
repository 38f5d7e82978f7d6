package com.telmerex.flocker.common;

/**
 * Requests the device location for the lock service (type of AppConfig.lockManager).
 */
public class LocationHelper {
}
