/*
 * Stores observers in a HashSet under this object's monitor, so observers that are equal are kept
 * only once. notifyObservers copies the set while holding the lock and notifies the copy outside
 * it.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.tools.observer.Observable;
import com.ralvenor.tools.observer.Observer;

import java.util.HashSet;
import java.util.Set;

public class GenericObservable implements Observable {
	private Set<Observer> observerSet = new HashSet<Observer>();

	public synchronized void addObserver(Observer observer) {
		this.observerSet.add(observer);
	}

	public synchronized void deleteObserver(Observer observer) {
		this.observerSet.remove(observer);
	}

	/**
	 * 通知所有监听者，全部通知成功才返回true
	 */
	public boolean notifyObservers(int maxFailCount, byte[] data) {
		Observer[] observers = null;

		synchronized (this) {
			observers = this.observerSet.toArray(new Observer[this.observerSet.size()]);
		}

		// Every observer is tried even after one fails. Any failure makes the result false, and an
		// empty set gives true.
		boolean result = true;
		for (Observer observer : observers)
			if (!observer.notice(maxFailCount, data))
				result = false;

		return result;
	}

	public int countObservers() {
		return this.observerSet.size();
	}
}
