/*
 * Observer that runs the wrapped observer's notice on a WorkManager through an AsynNotifyThread.
 * notice returns startWork's result, not the wrapped observer's answer, which is only logged.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.observer.Observer;

public class AsynObserver implements Observer {

	private final Observer observer;

	private WorkManager workManager;

	public AsynObserver(WorkManager manager, Observer observer) {
		this.workManager = manager;
		this.observer = observer;

		if (this.observer == null)
			throw new NullPointerException("Argument Observer is null!");
	}

	public boolean notice(int maxFailCount, byte[] data) {
		return this.workManager.startWork(new AsynNotifyThread(this.observer, maxFailCount, data), null);
	}
}
