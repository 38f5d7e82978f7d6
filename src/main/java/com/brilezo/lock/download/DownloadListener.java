package com.brilezo.lock.download;

/**
 * What a DownloadChunk reports to the task that runs it.
 */
interface DownloadListener {
    void pause();

    /** bytes were written to the file for block index. */
    void onDownByte(int bytes, int index);

    /** The chunk fetched all of block index; the listener assigns it the next block or stops it. */
    void onChunkFinished(int index, DownloadChunk chunk, boolean downComplete, boolean resultFlag);

    void onChunkError(DownloadChunk chunk, boolean resultFlag);
}
