package com.ralvenor.tools.observer.impl;

import com.ralvenor.tools.observer.Observable;
import com.ralvenor.tools.observer.Observer;

import java.util.HashSet;
import java.util.Set;

public class GenericObservable implements Observable {
	/**
	 * Observers are kept unique by their equals and hashCode.
	 */
	private Set<Observer> obServerSet = new HashSet<Observer>();

	public synchronized void addObserver(Observer server) {
		this.obServerSet.add(server);
	}

	public synchronized void deleteObserver(Observer server) {
		this.obServerSet.remove(server);
	}

	/**
	 * 通知所有监听者，全部通知成功才返回true
	 */
	public boolean notifyObservers(int maxFailCount, byte[] data) {
		Observer[] obServers = null;

		// The set is copied under the lock so notices run unlocked while others add or remove
		// observers.
		synchronized (this) {
			obServers = this.obServerSet.toArray(new Observer[this.obServerSet.size()]);
		}

		boolean result = true;
		// Every observer is notified even after one fails.
		for (Observer server : obServers)
			if (!server.notice(maxFailCount, data))
				result = false;

		return result;
	}

	public int countObservers() {
		return this.obServerSet.size();
	}
}
