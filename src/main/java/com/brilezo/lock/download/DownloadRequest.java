package com.brilezo.lock.download;

/**
 * One file to download: its address and target path, what the caller wants back with the result
 * (code, key) and where progress goes.
 */
public final class DownloadRequest {
    public String url;
    public String filePath;
    public int code;
    /** How the file is kept; every caller gives 2, and the queue does not read it. */
    public int saveMode;
    public Object key;
    public ProgressCallback progressCallback;
    public CompletionListener completionListener;
    ResultCallback resultCallback;
    public String taskId;
    /** Failed attempts so far. */
    public short retryCount;
}
