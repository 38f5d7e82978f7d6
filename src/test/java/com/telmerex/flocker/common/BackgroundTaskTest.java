/*
 * Tests BackgroundTask's lifecycle with a Recorder subclass that holds its background work on a
 * latch and logs each callback in order. The tests drive Robolectric's main looper so that posted
 * results and cancellations are delivered, and they read the task's status and executed fields
 * directly. They cover thread placement, single use, serial ordering under the default execute,
 * and cancellation before a queued runnable starts.
 */
package com.telmerex.flocker.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /**
     * doInBackground waits on gate, so a test can keep a task mid-run until it counts down; log
     * collects "run", "post" and "cancelled" entries in the order they happen.
     */
    static class Recorder extends BackgroundTask<String, Void, String> {
        final CountDownLatch gate = new CountDownLatch(1);
        final List<String> log = new ArrayList<>();
        /**
         * worker is written on the background thread and read by the test thread, hence volatile;
         * poster is set in onPostExecute, which the tests expect on the main looper thread.
         */
        volatile Thread worker;
        Thread poster;

        @Override
        protected String doInBackground(String... params) {
            worker = Thread.currentThread();
            try {
                // The timeout lets the task finish after 5 seconds even if a test never opens the
                // gate, and a swallowed interrupt still lets it log and return.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {}
            // The background thread writes here, so the list is locked.
            synchronized (log) {
                log.add("run " + params[0]);
            }
            return params[0] + "!";
        }

        @Override
        protected void onPostExecute(String result) {
            poster = Thread.currentThread();
            log.add("post " + result);
        }

        @Override
        protected void onCancelled() {
            log.add("cancelled");
        }
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 seconds, and idles the main looper each round so
     * that posted callbacks run. It fails the test if FINISHED is not reached.
     */
    private static void awaitFinished(BackgroundTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 200 && task.status != Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Status.FINISHED, task.status);
    }

    @Test
    public void runsInBackgroundAndPostsOnMainThreadOnce() throws Exception {
        final Recorder task = new Recorder();
        task.gate.countDown();
        task.execute("a");
        // Status turns RUNNING as soon as execute returns, before the background work completes.
        assertEquals(Status.RUNNING, task.status);
        awaitFinished(task);
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertSame(Looper.getMainLooper().getThread(), task.poster);
        assertEquals("[run a, post a!]", task.log.toString());
        // A finished task cannot be executed again; a second execute must throw
        // IllegalStateException.
        try {
            task.execute("again");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void serialExecutionRunsOneTaskAtATimeInOrder() throws Exception {
        final Recorder first = new Recorder();
        final Recorder second = new Recorder();
        // Only first's gate holds the queue. After 100 ms second has logged nothing, which shows
        // it waits for first instead of running alongside it.
        second.gate.countDown();
        first.execute("1");
        second.execute("2");
        Thread.sleep(100);
        assertTrue(second.log.isEmpty());
        first.gate.countDown();
        awaitFinished(first);
        awaitFinished(second);
        assertEquals("[run 1, post 1!]", first.log.toString());
        assertEquals("[run 2, post 2!]", second.log.toString());
    }

    @Test
    public void cancelledBeforeRunningGoesToOnCancelled() throws Exception {
        final List<Runnable> queued = new ArrayList<>();
        final Recorder task = new Recorder();
        // This executor only stores the runnable, so the task is submitted but does not start
        // until the test runs it by hand.
        task.executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                queued.add(command);
            }
        }, "x");
        assertTrue(task.cancel());
        assertTrue(task.isCancelled());
        awaitFinished(task);
        // Running the queued work after cancel must skip doInBackground: executed stays false and
        // only "cancelled" is logged.
        queued.get(0).run();
        assertFalse(task.executed.get());
        assertEquals("[cancelled]", task.log.toString());
    }
}
