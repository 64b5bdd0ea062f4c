/*
 * Builds byte arrays for fixed-width fields. includeLength puts a zero-padded decimal length in
 * front of the data by way of prevFilling, nextFilling pads on the right, and repeatFilling tiles
 * a key. Strings are encoded by charset name through getBytes, which turns an unknown charset into
 * IllegalArgumentException.
 */
package com.ralvenor.util;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Byte array helpers: length framing and padding.
 */
public class ByteUtil {

	private ByteUtil() {
	}

	/**
	 * The data prefixed with its length as lenLen zero-padded ASCII decimal digits. A length with
	 * more digits is refused with IllegalArgumentException. With lenLen 0 the data is returned as
	 * it is.
	 */
	public static byte[] includeLength(byte[] data, int lenLen) {
		if (lenLen <= 0)
			return data;
		// Example: 5 bytes with lenLen 4 give the header "0005"; 12345 bytes with lenLen 4 give
		// "12345", which prevFilling keeps whole, so the check below catches it.
		byte[] head = prevFilling(String.valueOf(data.length), "ISO-8859-1", (byte) '0', lenLen);
		if (head.length > lenLen)
			throw new IllegalArgumentException("length " + data.length + " does not fit " + lenLen + " digits");
		byte[] out = new byte[head.length + data.length];
		System.arraycopy(head, 0, out, 0, head.length);
		System.arraycopy(data, 0, out, head.length, data.length);
		return out;
	}

	/**
	 * src in the charset enc, padded in front with filling up to len bytes. A longer src is kept
	 * whole.
	 */
	public static byte[] prevFilling(String src, String enc, byte filling, int len) {
		byte[] data = getBytes(src, enc);
		if (data.length >= len)
			return data;
		byte[] out = new byte[len];
		// Front padding: "7" with len 3 and filling '0' becomes the bytes "007".
		Arrays.fill(out, 0, len - data.length, filling);
		System.arraycopy(data, 0, out, len - data.length, data.length);
		return out;
	}

	/**
	 * src in the charset enc, padded behind with filling up to len bytes. A longer src is kept
	 * whole.
	 */
	public static byte[] nextFilling(String src, String enc, byte filling, int len) {
		byte[] data = getBytes(src, enc);
		if (data.length >= len)
			return data;
		byte[] out = Arrays.copyOf(data, len);
		Arrays.fill(out, data.length, len, filling);
		return out;
	}

	/**
	 * key repeated over len bytes.
	 */
	public static byte[] repeatFilling(byte[] key, int len) {
		byte[] out = new byte[len];
		// Example: key {1,2} over 5 bytes gives {1,2,1,2,1}; an empty key only works with len 0,
		// since i % 0 throws ArithmeticException.
		for (int i = 0; i < len; i++)
			out[i] = key[i % key.length];
		return out;
	}

	public static boolean isEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	private static byte[] getBytes(String src, String enc) {
		try {
			return src.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
