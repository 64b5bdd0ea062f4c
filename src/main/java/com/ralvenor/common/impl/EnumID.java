/*
 * Identifier that can register each instance at construction in a static set keyed by its runtime
 * class, so instances of one subclass can list or look up their siblings.
 */
package com.ralvenor.common.impl;

import com.ralvenor.common.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EnumID<E extends EnumID> extends IDImpl<E> implements ID {

	private static final long						serialVersionUID	= -1163177538394907199L;
	private static Map<Class, HashSet<EnumID>>	values				= new HashMap<Class, HashSet<EnumID>>();

	protected EnumID(String id) {
		this(id, false);
	}

	protected EnumID(String id, boolean addInCollection) {
		super(id);
		if (addInCollection) {
			// getClass gives the concrete subclass, so each subclass has its own set, and equal
			// ids collapse into one entry because hashing and equality go by id.
			Class cls = getClass();
			HashSet<EnumID> set = values.get(cls);
			if (set == null) {
				set = new HashSet<EnumID>();
			}
			set.add(this);
			values.put(cls, set);
		}
	}

	public List<E> getAllBrother() {
		HashSet<E> set = (HashSet<E>) values.get(getClass());
		List<E> result = new ArrayList<E>();
		if (set != null) {
			result.addAll(set);
		}
		return result;
	}

	public boolean hasBrother(String id) {
		HashSet<E> set = (HashSet<E>) values.get(getClass());
		if (set == null) {
			return false;
		}
		Iterator<E> it = set.iterator();
		while (it.hasNext()) {
			E e = it.next();
			// A String argument selects IDImpl.equals(String), so this matches by raw id text.
			if (e.equals(id)) {
				return true;
			}
		}
		return false;
	}
}
