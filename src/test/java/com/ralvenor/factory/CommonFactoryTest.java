/*
 * Drives CommonFactory's static object and singleton tables through map loading, single-entry
 * loading and typed lookup. Registrations are static calls and persist for later lookups, so each
 * test uses its own cf. keys. Lookups return null for keys that are not registered or whose class
 * could not be loaded.
 */
package com.ralvenor.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * Classes registered by key: an object key gives a new instance each time, a singleton key the
 * same one; the first registration of a key stays.
 */
public class CommonFactoryTest {

	@Test
	public void objectKeysGiveNewInstancesSingletonKeysTheSameOne() {
		assertTrue(CommonFactory.loadObjectClass(Collections.singletonMap("cf.list", ArrayList.class.getName())));
		// Registering cf.list again with LinkedList still returns true. The lookups below give
		// ArrayList, the first class registered, all the same.
		assertTrue(CommonFactory.loadObjectClass("cf.list", LinkedList.class.getName()));
		List a = CommonFactory.getObjectClass(List.class, "cf.list");
		assertEquals(ArrayList.class, a.getClass());
		// Each getObjectClass call builds a new instance, so two lookups give two distinct lists.
		assertNotSame(a, CommonFactory.getObjectClass(List.class, "cf.list"));

		assertTrue(CommonFactory.loadSingletonClass(Collections.singletonMap("cf.one", LinkedList.class.getName())));
		List one = CommonFactory.getSingletonClass(List.class, "cf.one");
		assertEquals(LinkedList.class, one.getClass());
		assertSame(one, CommonFactory.getSingletonClass(List.class, "cf.one"));
		// the object and singleton tables are separate
		assertNull(CommonFactory.getObjectClass(List.class, "cf.one"));
	}

	@Test
	public void unknownClassIsRefused() {
		// A class name that cannot be loaded makes both load methods return false and leaves the
		// key unregistered. The lookups below therefore give null.
		assertFalse(CommonFactory.loadObjectClass(Collections.singletonMap("cf.bad", "com.example.NoSuchClass")));
		assertFalse(CommonFactory.loadSingletonClass("cf.bad", "com.example.NoSuchClass"));
		assertNull(CommonFactory.getObjectClass(Object.class, "cf.bad"));
		assertNull(CommonFactory.getSingletonClass(Object.class, "cf.bad"));
	}
}
