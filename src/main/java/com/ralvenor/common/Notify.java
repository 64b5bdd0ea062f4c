/*
 * Callback given an int status and a byte payload, returning a boolean.
 */
package com.ralvenor.common;

public interface Notify {
	
	public boolean notice(int status, byte[] bytes);
}
