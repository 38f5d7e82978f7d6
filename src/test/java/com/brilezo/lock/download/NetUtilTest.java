/*
 * Runs NetUtil against a local JDK HttpServer that serves 200000 seeded random bytes and records
 * each request's method and Range header. The download helper queues one DownloadRequest, waits on
 * a latch for the completion listener, and returns the success and refused flags. The tests show
 * the block-wise range requests: a saved .cfg state resumes only the missing block, a dropped
 * connection is retried from the saved progress, and a 404 answer to HEAD is reported as refused
 * with no GET.
 */
package com.brilezo.lock.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.catalogue.SceneFileHandler;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * 200000 bytes span two 131072-byte blocks, 0-131071 and 131072-199999, as the Range headers
     * asserted below show.
     */
    private final byte[] data = new byte[200000];
    /**
     * Handlers run on server threads, hence the synchronized list. Each entry is "METHOD Range",
     * with "null" when no Range header was sent.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    /** Bytes of the first GET sent before the connection is dropped; -1 sends whole answers. */
    private volatile int dropAfter = -1;
    private File target;

    @Before
    public void setUp() throws Exception {
        // Seed 7 gives the same content on every run, so the byte comparisons are reproducible.
        new Random(7).nextBytes(data);
        target = new File(tmp.getRoot(), "scene/IMAGE/big.bin");
        // Port 0 lets the system choose a free loopback port; the request URL reads it back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Range"));
            // Only the first GET is cut short. It promises the full length with status 206, sends
            // dropAfter bytes, then resets dropAfter, so the retry gets a full answer from
            // SceneFileHandler.
            if (dropAfter >= 0 && "GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(206, data.length);
                ex.getResponseBody().write(data, 0, dropAfter);
                ex.getResponseBody().flush();
                dropAfter = -1;
                ex.close();
                return;
            }
            SceneFileHandler.sendFile(ex, data);
        });
        server.createContext("/missing", ex -> {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Range"));
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Downloads path from the server into target; the result is {success, refused}. */
    private boolean[] download(String path) throws Exception {
        final boolean[] result = new boolean[2];
        final CountDownLatch done = new CountDownLatch(1);
        DownloadRequest request = new DownloadRequest();
        request.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        request.filePath = target.getPath();
        request.progressCallback = new ProgressCallback() {
            @Override
            public void onProgress(DownloadRequest r, long read, long total) {
            }
        };
        NetUtil queue = new NetUtil();
        // The completion listener is set before start, so it is in place before the queue runs.
        queue.addTask(request, false, false);
        queue.setCompletionListener(new CompletionListener() {
            @Override
            public void onDownloadEnd(DownloadRequest r, boolean success, boolean refused) {
                result[0] = success;
                result[1] = refused;
                done.countDown();
            }
        });
        queue.start();
        // Waits at most 20 seconds; a timeout fails the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void aSavedStateResumesWithTheMissingBlockOnly() throws Exception {
        target.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(target, "rw");
        // The target is pre-sized to the full length but holds only the first block, as after a
        // partial download.
        file.setLength(data.length);
        file.write(data, 0, 131072);
        file.close();
        FileWriter state = new FileWriter(target.getPath() + ".cfg");
        // The state names the total of 200000 and, per the assertion below, leaves only the block
        // from 131072 unfinished.
        state.write("200000\n131072\n1\n131072,0\n");
        state.close();

        assertTrue(download("/file")[0]);

        // With a saved state, no HEAD is sent and only the unfinished block is fetched.
        assertEquals(Collections.singletonList("GET bytes=131072-199999"), requests);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The state file is deleted once the download completes.
        assertFalse(new File(target.getPath() + ".cfg").exists());
    }

    @Test
    public void aDroppedConnectionIsRetriedFromWhereItStopped() throws Exception {
        dropAfter = 50000;

        assertTrue(download("/file")[0]);

        // A fresh download first sends a HEAD without a Range header, then requests block 0.
        assertEquals("HEAD null", requests.get(0));
        assertEquals("GET bytes=0-131071", requests.get(1));
        // The retry trusts the progress saved at the failure and asks for the rest of block 0.
        assertTrue(requests.get(2).matches("GET bytes=(\\d+)-131071") && !requests.get(2).equals("GET bytes=0-131071"));
        // The final file equals the source despite the cut, so the resumed range was written at
        // its proper offset.
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void aMissingFileIsReportedRefusedWithoutRetrying() throws Exception {
        boolean[] result = download("/missing");

        assertFalse(result[0]);
        assertTrue(result[1]);
        // The 404 on HEAD ends the task at once, with no GET and no retry.
        assertEquals(Collections.singletonList("HEAD null"), requests);
    }
}
