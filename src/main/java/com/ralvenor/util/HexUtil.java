/*
 * Converts between bytes and hex text. byte2hex writes each byte's high nibble and then its low
 * nibble from DIGITS, and hex2byte reverses this one pair at a time.
 */
package com.ralvenor.util;

import com.ralvenor.exception.BaseException;

/**
 * Bytes to and from hexadecimal text.
 */
public class HexUtil {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private HexUtil() {
	}

	/**
	 * Two upper-case hex digits a byte.
	 */
	public static String byte2hex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The & 0xF drops the sign bits the shift keeps, so byte -1 gives "FF" instead of a
			// negative index.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = DIGITS[data[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * The bytes of a hex string, either case.
	 * 
	 * @throws BaseException
	 *             S11 for an odd length or a character that is not a hex digit
	 */
	public static byte[] hex2byte(String hex) throws BaseException {
		if (hex.length() % 2 != 0)
			throw new BaseException("S11", "invalid hex length [" + hex + "]");
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit returns -1 for anything outside 0-9, a-f and A-F, so "0G" fails on
			// the G.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new BaseException("S11", "invalid hex string [" + hex + "]");
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
