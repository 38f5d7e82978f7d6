package com.brilezo.lock.event;

import com.brilezo.lock.task.TaskHandle;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The executor pool type of AppConfig's shared executors: it runs each listener on a thread of its
 * own, keeping coreThreads alive and growing to maxThreads.
 */
public class TaskPool {
	private final ThreadPoolExecutor executor;

	public TaskPool(int coreThreads, int maxThreads) {
		executor = new ThreadPoolExecutor(coreThreads, maxThreads, 30, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>());
	}

	/**
	 * Runs listener.onEvent(event) on a pool thread. The tag is not used by the run.
	 */
	public <E extends Event> TaskHandle submit(final E event, Object tag, final EventListener<? super E> listener) {
		return new TaskHandle(executor.submit(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(event);
			}
		}));
	}

	/** The same as submit, for a listener of any event. */
	@SuppressWarnings("unchecked")
	public void schedule(Event event, Object tag, EventListener listener) {
		submit(event, tag, listener);
	}

	/** Interrupts the task if it runs, or keeps it from starting. */
	public void cancel(TaskHandle handle) {
		handle.cancel();
	}

	/** Running tasks finish; no new ones are taken. */
	public void shutdown() {
		executor.shutdown();
	}
}
