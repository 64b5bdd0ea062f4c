/*
 * Tests observer notification. The plain observable calls each observer in the caller's thread and
 * returns false if any observer returns false, yet it still calls every one. AsynObserver hands
 * the call to a work manager. Recorder keeps the arguments and the thread it was called on, and
 * counts down a latch so the asynchronous test can wait for it.
 */
package com.ralvenor.tools.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.observer.impl.AsynObserver;
import com.ralvenor.tools.observer.impl.GenericObservable;
import com.ralvenor.tools.observer.wrapper.ObservableWrapper;
import com.ralvenor.tools.observer.wrapper.ObserverWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class GenericObservableTest {

	/** Records what it got and on which thread; answers with the given result. */
	private static class Recorder implements Observer {
		final boolean result;
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * Volatile because the asynchronous test reads these after the latch, from a thread other
		 * than the one that wrote them.
		 */
		volatile String got;
		volatile Thread thread;

		Recorder(boolean result) {
			this.result = result;
		}

		public boolean notice(int maxFailCount, byte[] data) {
			got = maxFailCount + ":" + new String(data);
			thread = Thread.currentThread();
			done.countDown();
			return result;
		}
	}

	@Test
	public void everyObserverNotifiedInTheCallersThread() {
		Observable observable = new ObservableWrapper(new GenericObservable());
		Recorder ok = new Recorder(true);
		Recorder failing = new Recorder(false);
		observable.addObserver(ok);
		// Adding the same observer twice is expected to keep one entry. The wrapped observer
		// counts as a separate one, which gives 2.
		observable.addObserver(ok);
		observable.addObserver(new ObserverWrapper(failing));
		assertEquals(2, observable.countObservers());

		// maxFailCount 3 and the bytes reach both observers unchanged. The failing observer makes
		// the whole result false, yet both observers were called.
		assertFalse(observable.notifyObservers(3, "e1".getBytes()));
		assertEquals("3:e1", ok.got);
		assertEquals("3:e1", failing.got);
		assertSame(Thread.currentThread(), ok.thread);

		observable.deleteObserver(ok);
		assertEquals(1, observable.countObservers());
	}

	@Test(timeout = 10000)
	public void asynObserverNotifiedOnAWorker() throws Exception {
		GenericObservable observable = new GenericObservable();
		Recorder failing = new Recorder(false);
		observable.addObserver(new AsynObserver(WorkManager.getInstance(), failing));

		// true means the work was started; the failure is only logged by the worker
		assertTrue(observable.notifyObservers(2, "e2".getBytes()));
		assertTrue(failing.done.await(5, TimeUnit.SECONDS));
		assertEquals("2:e2", failing.got);
		// The call must come from a worker thread, not from this one.
		assertNotSame(Thread.currentThread(), failing.thread);
	}
}
