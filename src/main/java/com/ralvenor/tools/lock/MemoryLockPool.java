/*
 * Caps how many callers hold a lock at once with a counter guarded by this object's monitor:
 * fetchLock waits while the limit is reached, and releaseLock decrements the counter and wakes one
 * waiter. A limit of Integer.MAX_VALUE skips counting and waiting.
 */
package com.ralvenor.tools.lock;

public class MemoryLockPool extends LockPool {

	// 当前连接个数
	private volatile int current = 0;

	// 最大连接数
	private volatile int maxLockSize;

	@Override
	protected void setMaxLockSize(int value) {
		this.maxLockSize = value;
	}

	@Override
	public void fetchLock() throws Exception {
		if (Integer.MAX_VALUE == maxLockSize)
			return;

		// 如果超过连接数则等待, wait 时放开锁, 直到有锁被释放
		synchronized (this) {
			while (current >= this.maxLockSize) {
				wait();
			}
			current++;
		}
	}

	@Override
	public void releaseLock() {
		if (Integer.MAX_VALUE == maxLockSize)
			return;

		synchronized (this) {
			if (current > 0)
				current--;
			notify();
		}
	}
}
