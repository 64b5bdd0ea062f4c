/*
 * Tests RandomUtil's generators. With the timestamp flag, getCharArray starts the code with the
 * current time in milliseconds in upper-case base 36 and fills the rest from A-Z and 0-9; a length
 * shorter than that stamp is refused. nextNumberString gives that many decimal digits, an empty
 * string for zero, and nextByte that many bytes.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RandomUtilTest {

	@Test
	public void codesWithTimestamp() {
		long before = System.currentTimeMillis();
		String ts = Long.toString(before, 36).toUpperCase();
		String code = new String(RandomUtil.getCharArray(ts.length() + 6, true));
		assertEquals(ts.length() + 6, code.length());
		long stamp = Long.parseLong(code.substring(0, ts.length()), 36);
		// The decoded stamp must fall between the clock readings taken before and after the call.
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
		assertTrue(code.matches("[A-Z0-9]+"));
		assertTrue(new String(RandomUtil.getCharArray(4, false)).matches("[A-Z0-9]{4}"));
		try {
			RandomUtil.getCharArray(ts.length() - 1, true);
			fail("too short for the timestamp");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void numbersAndBytes() {
		assertTrue(RandomUtil.nextNumberString(12).matches("[0-9]{12}"));
		assertEquals("", RandomUtil.nextNumberString(0));
		assertEquals(16, RandomUtil.nextByte(16).length);
	}
}
