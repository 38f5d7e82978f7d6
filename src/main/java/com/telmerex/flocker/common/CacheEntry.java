package com.telmerex.flocker.common;

final class CacheEntry {
    final DiskCache owner;
    int index;
    String key;

    CacheEntry(DiskCache owner, int valueCount, String key) {
        this.owner = owner;
        // index holds the valueCount passed in.
        this.index = valueCount;
        this.key = key;
    }
}
