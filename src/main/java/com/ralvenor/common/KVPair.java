package com.ralvenor.common;

import java.util.Iterator;
import java.util.List;

public interface KVPair<K extends Comparable<K>,V> {
	/**
	 * Returns the key of the element represented by this object.
	 * 
	 * @return  the key of this metadata element
	 */
	K getKey();
	/**
	 * One key may hold several values, hence the list, iterator and index accessors.
	 */
	List<V> getValueList();
	Iterator<V> getValueIterator() ;
	int getValueSize() ;
	V getValue(int index) ;
	V getValue();
	int size();
}
