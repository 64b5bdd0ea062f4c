package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for WebSphere's com.ibm.websphere.asynchbeans.Work, with only what WasWorkManager
 * uses. Compiled with the library so WasWorkManager builds; left out of the jar, where the real
 * WebSphere class is used.
 */
public interface Work extends Runnable {
	/**
	 * Asks the work to end early.
	 */
	void release();
}
