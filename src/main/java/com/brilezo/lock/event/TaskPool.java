package com.brilezo.lock.event;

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
	public void schedule(final Event event, Object tag, final EventListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(event);
			}
		});
	}
}
