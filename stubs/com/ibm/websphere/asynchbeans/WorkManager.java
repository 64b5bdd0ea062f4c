package com.ibm.websphere.asynchbeans;

/**
 * Stand-in for WebSphere's com.ibm.websphere.asynchbeans.WorkManager, with only the member
 * WasWorkManager calls. Compiled with the library so WasWorkManager builds; left out of the jar.
 */
public interface WorkManager {
	/**
	 * Runs the work asynchronously.
	 */
	void startWork(Work work);
}
