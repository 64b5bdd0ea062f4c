/*
 * Identifier wrapping one immutable string, with hashing, ordering and equality all taken from
 * that string.
 */
package com.ralvenor.common.impl;

import com.ralvenor.common.ID;

import java.io.Serializable;

/**
 * <p>
 * 说明: 自定义类型
 * </p>
 */
public class IDImpl<E extends IDImpl> implements ID, Serializable, Comparable<E> {
	private static final long	serialVersionUID	= 488823806700855813L;
	private final String		id;

	private final boolean		valid;

	public IDImpl(String id) {
		this.id = id;
		// validate runs inside this constructor, before any subclass constructor body, so an
		// override can rely on id but not on subclass fields.
		this.valid = validate();
	}

	public String getId() {
		return id;
	}

	public int hashCode() {
		return id.hashCode();
	}

	public boolean equals(E e) {
		if (e == null || (!this.id.equals(((IDImpl) e).id)))
			return false;
		return true;
	}

	public boolean equals(Object obj) {
		if (obj != null) {
			// Requiring the same runtime class means two different subclasses with the same id are
			// still unequal.
			if (obj.getClass() != this.getClass())
				return false;

			IDImpl<E> other = (IDImpl<E>) obj;
			return this.id.equals(other.id);
		}
		return false;
	}

	public String toString() {
		return this.getId();
	}

	public int compareTo(E other) {
		return id.compareTo(((IDImpl) other).id);
	}

	protected boolean validate() {
		return true;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean equals(String id) {
		return this.id.equals(id);
	}
}
