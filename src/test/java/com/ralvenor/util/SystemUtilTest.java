/*
 * Checks that SystemUtil.gc reports the JVM's maximum memory before and after a collection, plus
 * the elapsed milliseconds.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemUtilTest {

	@Test
	public void gcReport() {
		String info = SystemUtil.gc();
		long max = Runtime.getRuntime().maxMemory();
		assertTrue(info.contains("Before GC:max=[" + max + "]"));
		assertTrue(info.contains("After GC:max=[" + max + "]"));
		assertTrue(info.matches("(?s).*System GC Eclipse \\[\\d+\\] ms!.*"));
	}
}
