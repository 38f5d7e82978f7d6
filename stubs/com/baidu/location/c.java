package com.baidu.location;

/**
 * Stand-in for the location listener interface of Baidu's location SDK (not served by any
 * registry): the client calls a(...) with each location result.
 */
public interface c {
    void a(a location);

    void b(a location);
}
