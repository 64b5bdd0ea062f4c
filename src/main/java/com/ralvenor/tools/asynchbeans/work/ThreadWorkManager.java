/*
 * Starts a new thread for each task, wrapped in AsynWork, using the daemon flag from
 * configuration; nothing is pooled, so shutdown does nothing.
 */
package com.ralvenor.tools.asynchbeans.work;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.asynchbeans.CallBack;
import com.ralvenor.tools.asynchbeans.WorkManager;

/**
 * Use thread start work
 * 
 * 
 */
public class ThreadWorkManager extends WorkManager {

	private boolean daemon;

	@Override
	public synchronized void init(Factory factory) {
		// Defaults to false, so a running task keeps the JVM alive until it finishes.
		daemon = factory.getBoolean("daemon", false);
	}

	@Override
	public boolean startWork(Runnable work, CallBack callback) {
		Thread thread = new Thread(new AsynWork(work, callback));
		thread.setDaemon(daemon);
		thread.start();
		return true;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public String toString() {
		return "ThreadWorkManager";
	}

}
