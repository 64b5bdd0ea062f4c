/*
 * Caches a map built by a subclass's doQuery and rebuilds it lazily. Every read first calls the
 * synchronized checkUpdate, which queries again once interval milliseconds have passed since the
 * last load. Because updateTime starts at zero, the first read always queries.
 */
package com.ralvenor.tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存factory
 * 可周期的调用doQuery更新内存缓存的factory
 */
public abstract class ReloadFactory<K, V> {
    private long updateTime = 0;
    private final int interval;
    private Map<K, V> dataMap = new HashMap<K, V>();

    protected ReloadFactory(int interval) {
        // Zero is accepted and makes each read query again, since the elapsed time is then never
        // below the interval unless the clock steps back.
        if (interval < 0) {
            throw new IllegalArgumentException("argument error!,interval must be above zero!");
        }
        this.interval = interval;
    }

    public Collection<V> getValues() {
        this.checkUpdate();
        return this.dataMap.values();
    }

    public Collection<K> getKeys() {
        this.checkUpdate();
        return this.dataMap.keySet();
    }

    public V get(K key) {
        this.checkUpdate();
        return this.dataMap.get(key);
    }

    public Map<K, V> getDataMap() {
        this.checkUpdate();
        return this.dataMap;
    }

    protected abstract Map<K, V> doQuery();

    private synchronized void checkUpdate() {
        long t = System.currentTimeMillis();
        if (t - this.updateTime >= this.interval) {
            // The whole map is replaced, so collections or maps returned earlier still point at
            // the previous map.
            this.dataMap = this.doQuery();
            this.updateTime = t;
        }
    }
}
