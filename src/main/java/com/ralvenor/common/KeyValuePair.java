/*
 * Holds one key and an ordered list of values; the constructors fill the list through addValue.
 */
package com.ralvenor.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * One key with one or several values, kept in insertion order. Pairs sort by the natural order of
 * their keys.
 */
public class KeyValuePair<K extends Comparable<K>, V> implements KVPair<K, V>,
		Comparable<KeyValuePair<K, V>> {
	private final K key;
	private final List<V> valueList = new ArrayList<V>();

	public KeyValuePair(K key, V value) {
		this.key = key;
		// A null value is still added, so getValue() returns null while size() is 1.
		addValue(value);
	}

	public KeyValuePair(K key, V[] values) {
		this.key = key;
		addValue(values);
	}

	public void addValue(V value) {
		valueList.add(value);
	}

	public void addValue(V[] values) {
		// A null array adds nothing, so new KeyValuePair(k, (V[]) null) starts with an empty list.
		if (values != null)
			valueList.addAll(Arrays.asList(values));
	}

	public K getKey() {
		return key;
	}

	public List<V> getValueList() {
		// Returns the live list, so a caller's changes show in this pair.
		return valueList;
	}

	public Iterator<V> getValueIterator() {
		return valueList.iterator();
	}

	public int getValueSize() {
		return valueList.size();
	}

	public V getValue(int index) {
		return valueList.get(index);
	}

	/**
	 * The first value, or null when there is none.
	 */
	public V getValue() {
		return valueList.isEmpty() ? null : valueList.get(0);
	}

	public int size() {
		return valueList.size();
	}

	public int compareTo(KeyValuePair<K, V> other) {
		// Only keys are compared: two pairs with equal keys give 0 whatever their values, and a
		// null key throws NullPointerException.
		return key.compareTo(other.key);
	}

	@Override
	public String toString() {
		return key + "=" + valueList;
	}
}
