/*
 * Runs each task, wrapped in AsynWork, on a ThreadPoolExecutor that is built from factory settings
 * on the first init call only.
 */
package com.ralvenor.tools.asynchbeans.work;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.asynchbeans.CallBack;
import com.ralvenor.tools.asynchbeans.WorkManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * use thread pool implements WorkManager
 * 
 * 
 */
public class PoolWorkManager extends WorkManager {
	private ThreadPoolExecutor pool;
	private boolean initial;

	@Override
	public synchronized void init(Factory factory) {
		if (initial)
			return;
		initial = true;

		int corePoolSize = factory.getInteger("corePoolSize", 5);
		int maximumPoolSize = factory.getInteger("maxPoolSize", 10);
		long keepAliveTime = factory.getLong("keepAliveTime", 15000L);
		int queCapacity = factory.getInteger("queueCapacity", -1);
		
		BlockingQueue<Runnable> queue;

		// A capacity of zero or less gives an unbounded deque. With that queue the executor never
		// grows past corePoolSize, because it adds threads beyond core only when the queue refuses
		// a task.
		if(queCapacity <= 0)
			queue = new LinkedBlockingDeque<Runnable>();
		else
			queue = new LinkedBlockingDeque<Runnable>(queCapacity);		
		
		// CallerRunsPolicy runs a refused task on the thread that called startWork. For example,
		// with queueCapacity 20 and all 10 threads busy, the 21st waiting task runs on the caller.
		pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.MILLISECONDS, queue,
				new ThreadPoolExecutor.CallerRunsPolicy());
	}

	@Override
	public boolean startWork(Runnable work, CallBack callback) {
		pool.execute(new AsynWork(work, callback));
		return true;
	}

	@Override
	public void shutdown() {
		if (pool != null)
			pool.shutdown();
	}

	public String toStirng() {
		return "PoolWorkManager";
	}
}
