package com.baidu.location;

/**
 * Stand-in for the location client of Baidu's location SDK, which no package registry serves.
 * The app only names the type so far (AppConfig.locationClient); the issue that brings in its
 * callers adds the members they call.
 */
public class e {
}
