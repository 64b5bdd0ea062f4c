package com.ralvenor.tools.observer;

/**
 * Holds observers that can all be notified with one byte payload.
 */
public interface Observable {
	public void addObserver(Observer server);

	public void deleteObserver(Observer server);

	/**
	 * The int is passed to each observer as its attempt limit.
	 */
	public boolean notifyObservers(int retryTime, byte[] byteArray);
	
	public int countObservers();
}
