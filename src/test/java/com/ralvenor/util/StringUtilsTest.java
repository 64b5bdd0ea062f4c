/*
 * Tests StringUtils' validation, padding, trimming, key-value parsing, encoding and small
 * conversion helpers through fixed input-output cases, each normal case paired with the edge that
 * breaks it.
 */
package com.ralvenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.common.KeyValuePair;

import java.util.List;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void dates() {
		// 2000 is a leap year and 1900 is not, since a year divisible by 100 must also be
		// divisible by 400; day 33, day 31 in April, month 00, day 00, separators and a bare year
		// all fail.
		assertTrue(StringUtils.isValidDate("20000229", 1970, 2050));
		assertFalse(StringUtils.isValidDate("19000229", 1800, 2050));
		assertFalse(StringUtils.isValidDate("20080833", 1970, 2050));
		assertFalse(StringUtils.isValidDate("20080431", 1970, 2050));
		assertFalse(StringUtils.isValidDate("20080001", 1970, 2050));
		assertFalse(StringUtils.isValidDate("20080100", 1970, 2050));
		assertFalse(StringUtils.isValidDate("2008-1-1", 1970, 2050));
		assertFalse(StringUtils.isValidDate("2008", 1970, 2050));
	}

	@Test
	public void numbersAndAmounts() {
		// isFloat trims spaces, allows at most the given number of decimals (none for 0) and
		// rejects a leading zero before another digit.
		assertTrue(StringUtils.isFloat(" 10.25 ", 2));
		assertFalse(StringUtils.isFloat("10.255", 2));
		assertFalse(StringUtils.isFloat("1.5", 0));
		assertFalse(StringUtils.isFloat("00.5", 2));
		// With true a minus sign is accepted and with false it is not; the last number caps the
		// digit count, and the int overload rejects the all-zero 000.
		assertTrue(StringUtils.isAmt("-120", true, 3));
		assertFalse(StringUtils.isAmt("-120", false, 3));
		assertFalse(StringUtils.isAmt("1200", true, 3));
		assertFalse(StringUtils.isAmt("000", 1, 3));
	}

	@Test
	public void padStripRemove() {
		assertEquals("00042", StringUtils.leftPad("42", 5, '0'));
		assertEquals("ab   ", StringUtils.rightPad("ab", 5, ' '));
		// A multi-character pad repeats and is cut to fit: left padding keeps the tail, cabc, and
		// right padding keeps the head, abca.
		assertEquals("cabc7", StringUtils.leftPad("7", 5, "abc"));
		assertEquals("7abca", StringUtils.rightPad("7", 5, "abc"));
		// strip removes any of the listed characters from both ends only, leaving the inner #
		// marks.
		assertEquals("a3##b", StringUtils.strip("%#a3##b#", "#%"));
		// The 'l' and 'r' flags choose the side from which the zeros are removed.
		assertEquals("1200", StringUtils.remove("0001200", 'l', '0'));
		assertEquals("00012", StringUtils.remove("0001200", 'r', '0'));
		// getPart takes a begin index and an exclusive end, and returns null instead of throwing
		// when the end is past the string.
		assertEquals("bc", StringUtils.getPart("abc", 1, 3));
		assertNull(StringUtils.getPart("abc", 1, 4));
	}

	@Test
	public void keyValueText() {
		// The & inside braces belongs to the JSON value, so splitting happens only outside them;
		// b= gives an empty value list.
		List<KeyValuePair> nvpl = StringUtils.parseKeyValue("a=1&j={\"x\":\"y&z\"}&b=2");
		assertEquals("[a=[1], j=[{\"x\":\"y&z\"}], b=[2]]", nvpl.toString());
		assertEquals("[a=[1], b=[]]", StringUtils.parseKeyValue("a=1&b=").toString());
		// Each value is percent-encoded with the given charset, while the & and = separators stay
		// plain.
		assertEquals("a=1&j=%7B%22x%22%3A%22y%26z%22%7D&b=2", StringUtils.nvpl2Urlencode(nvpl, "UTF-8"));
		// A space becomes %20 rather than +, a + becomes %2B, and the non-ASCII character becomes
		// its three UTF-8 bytes.
		assertEquals("<n>a%20b%2B%E4%B8%AD</n>", StringUtils.encodeNodeToString("a b+\u4e2d", "n"));
	}

	@Test
	public void encodeDecodeAndPaths() {
		// encode keeps letters, digits, -, _, . and *, and writes any other character as x plus
		// two hex digits: space is x20 and / is x2F.
		assertEquals("a-b_c.d*x20x2F", StringUtils.encode("a-b_c.d* /"));
		// decode leaves invalid or cut-off % sequences as they are and joins multi-byte UTF-8
		// sequences into one character.
		assertEquals("a b%zz", StringUtils.decode("a%20b%zz"));
		assertEquals("50%", StringUtils.decode("50%"));
		assertEquals("/\u4e2d", StringUtils.decode("%2F%E4%B8%AD"));
		// A relative name is joined onto the root, while a name like C:/x is returned unchanged.
		assertEquals("/r/x", StringUtils.pathOf("/r", "x"));
		assertEquals("C:/x", StringUtils.pathOf("/r/", "C:/x"));
		// booleanOf accepts Yes and returns null for words it does not recognize.
		assertEquals(Boolean.TRUE, StringUtils.booleanOf("Yes"));
		assertNull(StringUtils.booleanOf("maybe"));
		// Null elements are written as the text null.
		assertEquals("1,null", StringUtils.toString(new Object[] { 1, null }, ","));
	}
}
