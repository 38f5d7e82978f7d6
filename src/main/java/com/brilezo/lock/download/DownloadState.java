package com.brilezo.lock.download;

import com.brilezo.lock.device.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The progress of a ranged download, kept beside the target file as "&lt;file&gt;.cfg" so that a
 * later attempt resumes it. The file is cut into blocks of equal size (the last may be shorter);
 * each block counts the bytes already written from its start, and up to a thread count of blocks
 * are fetched at once. The state file holds four lines: total size, block size, thread count and
 * the bytes done per block, comma-separated.
 */
public final class DownloadState {
    /** A saved state was found for a target file of its size: the download resumes from it. */
    boolean valid;
    private final File target;
    private final File stateFile;
    private long totalSize;
    private long blockSize;
    private int threads;
    private long[] done;
    private final List<Chunk> active = new ArrayList<Chunk>();

    DownloadState(String url, String path, boolean useMirrors) {
        this.target = new File(path);
        this.stateFile = stateFile(path);
        this.valid = load();
    }

    static File stateFile(String path) {
        return new File(path + ".cfg");
    }

    /** Drops the saved progress of the request's file. */
    public static void deleteTempFile(DownloadRequest request) {
        stateFile(request.filePath).delete();
    }

    private boolean load() {
        if (!stateFile.exists()) {
            return false;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(stateFile));
            try {
                totalSize = Long.parseLong(in.readLine());
                blockSize = Long.parseLong(in.readLine());
                threads = Integer.parseInt(in.readLine());
                String[] counts = in.readLine().split(",");
                done = new long[counts.length];
                for (int i = 0; i < counts.length; i++) {
                    done[i] = Long.parseLong(counts[i]);
                }
            } finally {
                in.close();
            }
            return totalSize > 0 && done.length == blockCount() && target.length() == totalSize;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    private int blockCount() {
        return (int) ((totalSize + blockSize - 1) / blockSize);
    }

    private long blockEnd(int index) {
        return Math.min(totalSize, (index + 1) * blockSize);
    }

    private boolean blockDone(int index) {
        return index * blockSize + done[index] >= blockEnd(index);
    }

    private boolean isActive(int index) {
        for (Chunk chunk : active) {
            if (chunk.index == index) {
                return true;
            }
        }
        return false;
    }

    /** A fresh state: total bytes in blocks of blockSize, threads of them fetched at once. */
    synchronized void initChunks(long total, int blockSize, int threads) {
        this.totalSize = total;
        this.blockSize = blockSize;
        this.threads = threads;
        this.done = new long[blockCount()];
        refillChunks();
    }

    /** Starts over the set of blocks in progress: the first unfinished ones, up to the thread count. */
    synchronized void refillChunks() {
        active.clear();
        while (active.size() < threads && allocateChunk() != null) {
        }
    }

    /** The blocks in progress. */
    synchronized List<Chunk> getChunks() {
        return new ArrayList<Chunk>(active);
    }

    synchronized int getChunkCount() {
        return active.size();
    }

    /** Forgets the blocks in progress (their chunks were stopped); their bytes done stay. */
    synchronized void resetProgress() {
        active.clear();
    }

    synchronized void addProgress(int bytes, int index) {
        done[index] += bytes;
    }

    /** Block index was fetched to its end. */
    synchronized void removeChunk(int index) {
        for (int i = active.size() - 1; i >= 0; i--) {
            if (active.get(i).index == index) {
                active.remove(i);
            }
        }
    }

    /** The next unfinished block that no chunk fetches, from its first missing byte; null if none. */
    synchronized Chunk allocateChunk() {
        for (int i = 0; i < done.length; i++) {
            if (!blockDone(i) && !isActive(i)) {
                Chunk chunk = new Chunk(i, i * blockSize + done[i], blockEnd(i));
                active.add(chunk);
                return chunk;
            }
        }
        return null;
    }

    synchronized boolean isComplete() {
        for (int i = 0; i < done.length; i++) {
            if (!blockDone(i)) {
                return false;
            }
        }
        return true;
    }

    synchronized long getDownloadedBytes() {
        long sum = 0;
        for (long count : done) {
            sum += count;
        }
        return sum;
    }

    synchronized long getTotalSize() {
        return totalSize;
    }

    /** Writes the bytes done so far beside the target file. */
    synchronized void commitProgress() {
        if (done == null) {
            return;
        }
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < done.length; i++) {
            counts.append(i == 0 ? "" : ",").append(done[i]);
        }
        try {
            FileWriter out = new FileWriter(stateFile);
            try {
                out.write(totalSize + "\n" + blockSize + "\n" + threads + "\n" + counts + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }
}
