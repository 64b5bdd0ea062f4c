/*
 * Compresses and decompresses byte arrays through a fresh CompressCrypt per call, both capped by
 * MAX_SIZE.
 */
package com.ralvenor.util;

import com.ralvenor.exception.BaseException;
import com.ralvenor.secret.crypt.CompressCrypt;

public class ZipUtil {
	/**
	 * Public and non-final, so reassigning it changes the cap of 5120 for all later calls.
	 */
	public static int MAX_SIZE = 5 * 1024;

	public static byte[] unzip(byte[] bytes) throws BaseException {
		CompressCrypt crypt = new CompressCrypt();
		crypt.setMaxSize(MAX_SIZE);
		return crypt.decrypt(bytes);
	}

	public static byte[] zip(byte[] bytes) throws BaseException {
		CompressCrypt crypt = new CompressCrypt();
		crypt.setMaxSize(MAX_SIZE);
		return crypt.encrypt(bytes);
	}
}
