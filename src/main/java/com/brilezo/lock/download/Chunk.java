package com.brilezo.lock.download;

/**
 * One byte range of a ranged download: the block it belongs to, the first byte still to fetch and
 * the end of the block (exclusive).
 */
final class Chunk {
    final int index;
    final long start;
    final long end;

    Chunk(int index, long start, long end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }
}
