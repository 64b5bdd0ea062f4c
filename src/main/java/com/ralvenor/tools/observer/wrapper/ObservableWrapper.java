/*
 * Passes all four Observable operations to the Observable given at construction and adds no
 * behavior of its own. The wrapped instance is not checked, so a null one makes every call throw
 * NullPointerException.
 */
package com.ralvenor.tools.observer.wrapper;

import com.ralvenor.tools.observer.Observable;
import com.ralvenor.tools.observer.Observer;

public class ObservableWrapper implements Observable {
	private Observable observable;

	public ObservableWrapper(Observable observable) {
		this.observable = observable;
	}

	private Observable getObservable() {
		return observable;
	}

	public void addObserver(Observer observer) {
		this.getObservable().addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
		this.getObservable().deleteObserver(observer);
	}

	public boolean notifyObservers(int maxFailCount, byte[] data) {
		return this.getObservable().notifyObservers(maxFailCount, data);
	}
	
	public int countObservers() {
		return getObservable().countObservers();
	}
}
