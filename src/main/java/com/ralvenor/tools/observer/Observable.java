/*
 * Contract for registering observers, counting them and pushing a byte payload to them.
 */
package com.ralvenor.tools.observer;

public interface Observable {
	public void addObserver(Observer observer);

	public void deleteObserver(Observer observer);

	public boolean notifyObservers(int maxFailCount, byte[] byteArray);
	
	public int countObservers();
}
