/*
 * Checks DecimalUtil's string arithmetic, where 1.10 + 2 gives 3.10 at the larger scale, and
 * isEnough, which compares by value so 1.0 meets 1.00.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DecimalUtilTest {

	@Test
	public void amounts() {
		assertEquals("3.10", DecimalUtil.add("1.10", "2"));
		assertEquals("-0.5", DecimalUtil.subtract("1", "1.5"));
		assertTrue(DecimalUtil.isEnough("1.0", "1.00"));
		assertFalse(DecimalUtil.isEnough("0.99", "1"));
	}
}
