/*
 * Fetches byte ranges of one file over HTTP and writes each at its offset, looping in onEvent.
 * Each pass snapshots the current block, fetches it and reports every buffer through onDownByte,
 * then reports the finished block through onChunkFinished. During that call the listener may call
 * assign to hand over another block, which starts the next pass. The loop ends when no new block
 * is assigned, when stop is called, or at the first I/O error, which goes to onChunkError. stop
 * and assign may come from other threads, hence the volatile fields.
 */
package com.brilezo.lock.download;

import com.brilezo.lock.device.ErrorReporter;
import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches one block of a ranged download (a Range request written at the block's place in the
 * file), then whatever next block its task assigns it; or, without ranges, the whole file. Runs
 * on the task's TaskPool.
 */
final class DownloadChunk implements EventListener<Event> {
    private final String url;
    private final File file;
    /** The block being fetched; null when the whole file is fetched without a range. */
    private volatile Chunk chunk;
    /**
     * Called without a null check, so it must be set before onEvent runs.
     */
    private DownloadListener listener;
    /**
     * Checked between buffers, so a stop takes effect after at most one read.
     */
    private volatile boolean stopped;

    DownloadChunk(String url, long totalLength, File file) {
        this.url = url;
        this.file = file;
    }

    DownloadChunk(String url, Chunk chunk, File file) {
        this.url = url;
        this.chunk = chunk;
        this.file = file;
    }

    void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    void stop() {
        stopped = true;
    }

    /** The block to fetch once the current one is done. */
    void assign(Chunk next) {
        chunk = next;
    }

    @Override
    public void onEvent(Event event) {
        while (!stopped) {
            // Read once per pass, so an assign during a fetch affects only the next pass.
            Chunk current = chunk;
            try {
                fetch(current);
            } catch (IOException e) {
                ErrorReporter.report(e);
                // A failure caused by stopping is not reported.
                if (!stopped) {
                    listener.onChunkError(this, false);
                }
                return;
            }
            if (stopped) {
                return;
            }
            // A whole-file fetch reports block 0.
            listener.onChunkFinished(current == null ? 0 : current.index, this, true, false);
            // If the chunk still holds the block just fetched, no new block was assigned and the
            // loop ends.
            if (current == null || chunk == current) {
                return;
            }
        }
    }

    private void fetch(Chunk range) throws IOException {
        DefaultHttpClient client = MultiDownTask.createHttpClient();
        HttpGet get = new HttpGet(url);
        if (range != null) {
            // The Range end is inclusive: start 1000 and end 2000 give bytes=1000-1999.
            get.setHeader("Range", "bytes=" + range.start + "-" + (range.end - 1));
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            HttpResponse response = client.execute(get);
            int status = response.getStatusLine().getStatusCode();
            // A ranged request must return 206 (partial content) and a plain request must return
            // 200; any other status fails the fetch.
            if (status != (range == null ? 200 : 206)) {
                throw new IOException("status " + status + " for " + url);
            }
            InputStream in = response.getEntity().getContent();
            long position = range == null ? 0 : range.start;
            out.seek(position);
            byte[] buffer = new byte[8192];
            while (!stopped && (range == null || position < range.end)) {
                // Reads are capped at the bytes left in the block, so a block never writes into
                // the next one; 100 bytes left means a read of at most 100.
                int count = in.read(buffer, 0, range == null ? buffer.length : (int) Math.min(buffer.length, range.end - position));
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
                position += count;
                listener.onDownByte(count, range == null ? 0 : range.index);
            }
            if (stopped) {
                return;
            }
            if (range == null) {
                // Cuts the file at the bytes received, removing any leftover tail from an earlier,
                // longer file.
                out.setLength(position);
            } else if (position < range.end) {
                // A block whose stream ends early counts as an I/O error.
                throw new IOException("connection closed at byte " + position + " of " + url);
            }
        } finally {
            // Runs on every path, including a stop, so the file and the connection are always
            // released.
            out.close();
            get.abort();
            client.getConnectionManager().shutdown();
        }
    }
}
