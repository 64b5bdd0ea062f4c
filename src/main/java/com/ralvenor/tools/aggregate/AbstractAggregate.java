package com.ralvenor.tools.aggregate;

import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.tree.bi.BiTree;

/**
 * Ring of time slots: getCurrentContainer must return 0..size-1, and a slot is reused each time
 * the clock comes back to it.
 */
public abstract class AbstractAggregate<K extends Comparable<K>, V> implements Aggregate<K, V> {
    //Object in container(,i.e.,MIN,HOUR,DAY) can be stored
    private volatile BiTree[] containerArray;
    /**
     * Set at construction, so the first cleanup waits a full updateInterval.
     */
    private volatile long lstUpdateTs = System.currentTimeMillis();
    private final long updateInterval;
    /**
     * The slot of the last put or get; -1 before the first.
     */
    private int lstIndex = -1;
    /**
     * The time of the last put or get.
     */
    private long lstAccessTs;

    protected AbstractAggregate(int size, long updateInterval) {
        this.updateInterval = updateInterval;
        this.containerArray = new BiTree[size];
    }

    @Override
    public final void put(K key, V o) {
        int currentIndex = this.getCurrentContainer();
        LogFactory.getLog().debug(this, "current index=[" + currentIndex + "]");
        this.checkUpdate(currentIndex);
        BiTree<K, V> tree;
        synchronized (this) {
            tree = this.containerArray[currentIndex];
            if (tree == null) {
                tree = new BiTree<K, V>();
                this.containerArray[currentIndex] = tree;
            }
        }
        tree.insert(key, o);
    }

    @Override
    public final V get(K key) {
        int currentIndex = getCurrentContainer();
        this.checkUpdate(currentIndex);
        V o = get(key, currentIndex);
        if (o != null) {
            return o;
        } else {
            // Falls back to the previous slot, wrapping from 0 to the last one, so entries stay
            // readable just after the slot changes.
            int prevIndex = (0 == currentIndex ? this.containerArray.length - 1 : currentIndex - 1);
            return get(key, prevIndex);
        }
    }

    /**
     * After more than three updateIntervals with no put or get every slot is cleared: a subclass's
     * interval is just under one slot (55 s of a minute), so the clock has left the period of the
     * current and previous slots, and may have come round to the same slot again. A slot the clock
     * enters anew is cleared first, as it can only hold entries of an earlier round. A caller that
     * read its slot just before the clock moved on still names the previous slot: that one is
     * entered anew only after a gap longer than updateInterval. The rest runs at most once per
     * updateInterval and clears every slot except the current and previous ones, e.g. with size 12
     * and current 3 it keeps 2 and 3.
     */
    private synchronized void checkUpdate(int currentIndex) {
        long t = System.currentTimeMillis();
        if (t - this.lstAccessTs > 3 * this.updateInterval) {
            for (int i = 0; i < this.containerArray.length; i++) {
                this.destroyContainer(i);
            }
        }
        int prevIndex = (0 == this.lstIndex ? this.containerArray.length - 1 : this.lstIndex - 1);
        if (currentIndex != this.lstIndex && (currentIndex != prevIndex || t - this.lstAccessTs > this.updateInterval)) {
            this.destroyContainer(currentIndex);
            this.lstIndex = currentIndex;
        }
        this.lstAccessTs = t;
        if (t - this.lstUpdateTs <= this.updateInterval) {
            return;
        } else {
            LogFactory.getLog().debug(this, "Update Container...");
            if (currentIndex == 0) {
                for (int i = 1; i < this.containerArray.length - 1; i++) {
                    this.destroyContainer(i);
                }
            } else {
                for (int i = 0; i < currentIndex - 1; i++) {
                    this.destroyContainer(i);
                }
                for (int i = currentIndex + 1; i < this.containerArray.length; i++) {
                    this.destroyContainer(i);
                }
            }
            this.lstUpdateTs = t;
        }
    }

    private V get(K key, int index) {
        //from the container at the given index
        BiTree<K, V> tree = this.containerArray[index];
        if (tree != null) {
            return tree.find(key);
        } else {
            return null;
        }
    }

    private void destroyContainer(int i) {
        BiTree<K, V> tree = this.containerArray[i];
        if (tree != null) {
            tree.clear(false);
            this.containerArray[i] = null;
        }
    }

    protected abstract int getCurrentContainer();
}
