package com.telmerex.flocker.common;

/**
 * Holds a disk-cache entry's owning cache, its value count and its key.
 */
final class CacheEntry {
    final DiskCache owner;
    int valueCount;
    String key;

    CacheEntry(DiskCache owner, int valueCount, String key) {
        this.owner = owner;
        this.valueCount = valueCount;
        this.key = key;
    }
}
