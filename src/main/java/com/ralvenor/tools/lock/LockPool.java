/*
 * Hands out one shared LockPool per name. Each pool is built from system config on first request
 * and cached in a static map for the life of the JVM. Callers then pair fetchLock with releaseLock
 * on the pool they got.
 */
package com.ralvenor.tools.lock;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A named limit on how many callers may hold a lock at once. Pools come from the system config
 * node com.ralvenor.tools.lock.LockPool, one child config a name: its LockPool bean (MemoryLockPool
 * when none is set) and "size", the number of holders (no limit when unset). One pool a name.
 */
public abstract class LockPool {
	private static final Map<String, LockPool> pools = new HashMap<String, LockPool>();

	public static LockPool getLockPool(String name) {
		// The whole lookup and creation runs under the map's monitor, so two first callers for one
		// name cannot build two pools.
		synchronized (pools) {
			LockPool pool = pools.get(name);
			if (pool == null) {
				Factory factory = SystemConfigFactory.getItemFactory(LockPool.class.getName(), name);
				pool = factory == null ? null : factory.getBean(LockPool.class);
				if (pool == null)
					pool = new MemoryLockPool();
				// The size is set on every new pool, including the MemoryLockPool fallback; with
				// no config node both the bean and the size fall back to their defaults.
				pool.setMaxLockSize(factory == null ? Integer.MAX_VALUE : factory.getInteger(
						"size", Integer.MAX_VALUE));
				pools.put(name, pool);
			}
			return pool;
		}
	}

	protected abstract void setMaxLockSize(int value);

	public abstract void fetchLock() throws Exception;

	public abstract void releaseLock();
}
