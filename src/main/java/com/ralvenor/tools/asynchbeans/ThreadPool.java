package com.ralvenor.tools.asynchbeans;

import com.ralvenor.tools.log.LogFactory;

import java.util.LinkedList;

/**
 * thread pool
 * 
 * 
 */
public class ThreadPool extends ThreadGroup {

	private boolean isClosed = false;

	private LinkedList<Runnable> workQueue;

	public ThreadPool(String name, int poolSize) {
		super(name);
		setDaemon(true);

		workQueue = new LinkedList<Runnable>();
		for (int i = 0; i < poolSize; i++) {
			new WorkThread(name + "_" + i).start();
		}
	}

	public synchronized void execute(Runnable task) {
		if (isClosed) {
			throw new java.lang.IllegalStateException(
					"thread pool not open..");
		}

		// A null task is dropped without error.
		if (task != null) {
			workQueue.add(task);
			notifyAll();
		}
	}

	/**
	 * close thread pool
	 */
	public synchronized void close() {
		if (!isClosed) {
			isClosed = true;
			workQueue.clear();
			interrupt();
		}
	}

	/**
	 * close thread pool and wait run out work in queue
	 */
	public void join() {
		synchronized (this) {
			isClosed = true;
			notifyAll();
		}

		// activeCount is only an estimate, so the count from enumerate is what gets joined.
		Thread[] threads = new Thread[this.activeCount()];
		int count = this.enumerate(threads);
		for (int i = 0; i < count; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException ex) {
				LogFactory.getLog().fatal(ex);
			}
		}
	}

	private class WorkThread extends Thread {

		public WorkThread(String name) {
			super(ThreadPool.this, name);
		}

		public void run() {
			// Idle workers poll every 10 ms. An interrupt, or a closed flag with an empty queue,
			// ends the loop at the next check.
			while ((!isClosed || workQueue.size() != 0) && !isInterrupted()) {
				try {
					Runnable task = null;
					// The lock is held only to take a task, so the task runs without blocking
					// execute or other workers.
					synchronized (ThreadPool.this) {
						if (workQueue.size() != 0) {
							task = workQueue.removeFirst();
						}
					}

					if (task != null) {
						task.run();
					} else
						// no task, sleep 10 milliseconds
						sleep(10);
				} catch (Throwable ex) {
					LogFactory.getLog().fatal(ex);
				}
			}
		}
	}
}
