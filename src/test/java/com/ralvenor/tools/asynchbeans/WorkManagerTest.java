/*
 * Tests the work managers, the timer and the thread pool by running small tasks and waiting on
 * latches rather than fixed sleeps wherever a task can signal its end. checkHooks drives one
 * manager twice through run, once with work that returns normally and once with work that throws,
 * and compares the order of the callback hooks each time. The timer and pool tests count runs with
 * atomic counters, because the tasks run on other threads.
 */
package com.ralvenor.tools.asynchbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;

import org.junit.Test;

/**
 * The work managers named in test-connection.xml ("pool", "was") and the default one,
 * TimerManager and ThreadPool.
 */
public class WorkManagerTest {

	/** Records the hooks in the order they run. */
	private static class Recorder extends CallBack {
		final List<String> hooks = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);

		public void callBeforeReturn() {
			hooks.add("return");
		}

		public void callAfterException(Exception ex) {
			hooks.add("exception:" + ex.getMessage());
		}

		public void callWhenFinally() {
			hooks.add("finally");
			done.countDown();
		}
	}

	/**
	 * Starts the work and blocks for up to five seconds for the finally hook. That hook counts the
	 * latch down, so the await also makes the hooks list, which the worker wrote, visible on this
	 * thread.
	 */
	private static List<String> run(WorkManager manager, Runnable work) throws InterruptedException {
		Recorder callback = new Recorder();
		assertTrue(manager.startWork(work, callback));
		assertTrue(callback.done.await(5, TimeUnit.SECONDS));
		return callback.hooks;
	}

	private static void checkHooks(WorkManager manager) throws InterruptedException {
		final AtomicInteger ran = new AtomicInteger();
		List<String> hooks = run(manager, new Runnable() {
			public void run() {
				ran.incrementAndGet();
			}
		});
		// Normal completion must give exactly return and then finally. The manager's toString
		// labels which manager failed.
		assertEquals(manager.toString(), Arrays.asList("return", "finally"), hooks);
		assertEquals(1, ran.get());
		hooks = run(manager, new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		// A thrown exception replaces the return hook and passes its message through, so the list
		// is exception:boom and then finally.
		assertEquals(manager.toString(), Arrays.asList("exception:boom", "finally"), hooks);
	}

	@Test(timeout = 20000)
	public void threadAndPoolManagersRunWorkWithCallBack() throws Exception {
		checkHooks(WorkManager.getInstance());
		checkHooks(WorkManager.getInstance("pool"));
	}

	@Test(timeout = 20000)
	public void wasManagerThroughStandIn() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.ralvenor.stubs.WasStubContextFactory");
		try {
			checkHooks(WorkManager.getInstance("was"));
		} finally {
			// Cleared in finally so that later tests do not see this context factory.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	@Test(timeout = 20000)
	public void timerRunsAtPeriodUntilCancel() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch three = new CountDownLatch(3);
		TimerManager timer = new TimerManager();
		timer.schedule(new TimerTask() {
			public void run() {
				runs.incrementAndGet();
				three.countDown();
			}
		}, 0, 20);
		assertTrue(three.await(5, TimeUnit.SECONDS));
		timer.cancel();
		// The 50 ms pause lets a run already in progress end before the count is taken. The 150 ms
		// that follow cover about seven 20 ms periods, and any of them would add a run if cancel
		// had not stopped the timer.
		Thread.sleep(50);
		int after = runs.get();
		Thread.sleep(150);
		assertEquals(after, runs.get());
	}

	@Test(timeout = 20000)
	public void threadPoolJoinRunsQueuedTasks() throws Exception {
		final AtomicInteger done = new AtomicInteger();
		ThreadPool pool = new ThreadPool("pooltest", 2);
		for (int i = 0; i < 20; i++) {
			pool.execute(new Runnable() {
				public void run() {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					done.incrementAndGet();
				}
			});
		}
		// join must also wait for queued tasks: with 2 threads and 20 tasks, only 2 run at first.
		pool.join();
		assertEquals(20, done.get());
	}
}
