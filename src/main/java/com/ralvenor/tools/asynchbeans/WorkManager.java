/*
 * Abstract entry point for running Runnable tasks asynchronously. getInstance checks access, takes
 * the named item factory from the system configuration, gets the configured WorkManager bean from
 * it and initializes that bean before returning it. Subclasses decide how startWork runs a task
 * and what shutdown releases. The one-argument startWork passes a null callback.
 */
package com.ralvenor.tools.asynchbeans;

import com.ralvenor.common.AccessController;
import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;

/**
 * use thread pool to execute batching job,
 */

public abstract class WorkManager implements Configurable {

	protected WorkManager() {
	}

	public static WorkManager getInstance() {
		return getInstance("default");
	}

	public static WorkManager getInstance(String name) {
		AccessController security = AccessController.useSystemDefaultController();
		security.checkAccess(WorkManager.class);
		Factory factory = SystemConfigFactory.getSystemFactory(
				WorkManager.class).getItemFactory(name);
		WorkManager workManager = factory.getBean(WorkManager.class);
		// init runs on every getInstance call, so the pool and container implementations keep an
		// initial flag and ignore repeat calls.
		workManager.init(factory);
		return workManager;
	}

	/**
	 * initial environment
	 * 
	 * @param factory
	 */
	public abstract void init(Factory factory);

	/**
	 * start job
	 * 
	 * @param work
	 * @param callback
	 * @return
	 */
	public abstract boolean startWork(Runnable work, CallBack callback);

	/**
	 * start job
	 * 
	 * @param work
	 * @return
	 */
	public boolean startWork(Runnable work) {
		return startWork(work, null);
	}

	/**
	 * shutdown environment
	 */
	public abstract void shutdown();

	@Override
	protected void finalize() throws Throwable {
		shutdown();
		super.finalize();
	}
}
