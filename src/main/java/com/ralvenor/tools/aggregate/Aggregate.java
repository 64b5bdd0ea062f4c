/*
 * Declares storing a value under a comparable key and reading it back.
 */
package com.ralvenor.tools.aggregate;

public interface Aggregate<K extends Comparable<K>, V> {
    void put(K key, V o);

    V get(K key);

}
