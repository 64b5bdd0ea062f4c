/*
 * Runnable that sends one notification to a wrapped observer. It records whether the observer
 * reported success and logs the result at debug or error level.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.observer.Observer;

final class AsynNotifyThread implements Runnable {
	private final Observer observer;

	private final int maxFailCount;

	private final byte[] data;

	/**
	 * Stays false until run sees notice return true. It also stays false if run has not executed
	 * yet or if notice throws.
	 */
	private boolean isSuccess;

	public AsynNotifyThread(Observer observer, int maxFailCount, byte[] data) {
		this.observer = observer;
		this.maxFailCount = maxFailCount;
		this.data = data;

		if (this.observer == null)
			throw new NullPointerException("Argument Observer is null!");
	}

	public boolean isSuccessed() {
		return this.isSuccess;
	}

	public void run() {
		if (this.observer.notice(this.maxFailCount, this.data)) {
			this.isSuccess = true;

			LogFactory.getLog().debug(this, new StringBuilder("Notify [").append(this.observer).append("] Success!").toString());
		} else {
			LogFactory.getLog().error(this, new StringBuilder("Notify [").append(this.observer).append("] Failed!").toString());
		}
	}
}
