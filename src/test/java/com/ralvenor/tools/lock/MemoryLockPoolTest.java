/*
 * Checks that many threads fetching and releasing a pool of four holders at the same time leave
 * every holder returned.
 */
package com.ralvenor.tools.lock;

import org.junit.Test;

public class MemoryLockPoolTest {

	/** Fails by its timeout when holders were lost: the last fetches then wait for ever. */
	@Test(timeout = 20000)
	public void concurrentFetchAndReleaseLoseNoHolder() throws Exception {
		final MemoryLockPool pool = new MemoryLockPool();
		pool.setMaxLockSize(4);
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						// Eight threads times 20000 iterations give 160000 fetch and release pairs
						// contending for four holders.
						for (int i = 0; i < 20000; i++) {
							pool.fetchLock();
							pool.releaseLock();
						}
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			};
			// Daemon threads, so a thread stuck waiting cannot keep the JVM alive after the
			// timeout.
			threads[t].setDaemon(true);
			threads[t].start();
		}
		for (Thread t : threads)
			t.join();
		// all released: each of the 4 holders can be had again
		for (int i = 0; i < 4; i++)
			pool.fetchLock();
	}
}
