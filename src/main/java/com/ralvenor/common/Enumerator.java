/*
 * Adapts a List to the older Enumeration interface by wrapping one iterator taken when the object
 * is built.
 */
package com.ralvenor.common;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * An Enumeration over a list, in list order.
 */
public class Enumerator<E> implements Enumeration<E> {
	private final Iterator<E> iterator;

	public Enumerator(List<E> list) {
		// The iterator is fixed here, so one Enumerator can be walked only once.
		this.iterator = list.iterator();
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public E nextElement() {
		// Past the last element this throws NoSuchElementException, as Iterator.next does.
		return iterator.next();
	}
}
