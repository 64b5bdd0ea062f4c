/*
 * Turns raw key bytes into a triple-DES SecretKey through a SecretKeyFactory. Every security
 * failure on the way becomes one SecretException, so callers handle a single exception type.
 */
package com.ralvenor.secret.util;

import com.ralvenor.exception.SecretException;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Rebuilds keys from their encoded bytes.
 */
public class KeyUtil {

	private KeyUtil() {
	}

	/**
	 * A DESede key from its first 24 bytes; provider null means the default provider.
	 * 
	 * @throws SecretException
	 *             S07 for fewer than 24 bytes or an unknown provider
	 */
	public static SecretKey readThreeDesKey(byte[] raw, String provider) throws SecretException {
		try {
			SecretKeyFactory f = provider == null ? SecretKeyFactory.getInstance("DESede")
					: SecretKeyFactory.getInstance("DESede", provider);
			// NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException and
			// InvalidKeySpecException all extend GeneralSecurityException, so the one catch covers
			// the factory lookup, the spec and the key generation.
			return f.generateSecret(new DESedeKeySpec(raw));
		} catch (GeneralSecurityException e) {
			throw new SecretException("S07", "READ TRI-DES KEY FAIL", e);
		}
	}
}
