/*
 * Wraps java.util.Base64 to move between bytes and char arrays. Malformed input to decode, such as
 * a stray character or bad padding, becomes a SecretException rather than an unchecked
 * IllegalArgumentException.
 */
package com.ralvenor.util;

import com.ralvenor.exception.SecretException;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, on one line).
 */
public class Base64 {

	private Base64() {
	}

	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	public static byte[] decode(char[] data) throws SecretException {
		try {
			return java.util.Base64.getDecoder().decode(new String(data));
		} catch (IllegalArgumentException e) {
			throw new SecretException("S07", "BASE64 DECODE FAIL", e);
		}
	}
}
