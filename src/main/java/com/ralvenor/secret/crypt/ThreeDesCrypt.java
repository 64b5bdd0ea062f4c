/*
 * Performs 3DES encryption and decryption, and hosts the shared cipher helper that DesCrypt and
 * RSACrypt also call. The key comes either from the constructor or from raw bytes through
 * setDeskey. Each encrypt or decrypt call creates a new Cipher, so instances keep only the key and
 * the provider.
 */
package com.ralvenor.secret.crypt;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.util.KeyUtil;
import com.ralvenor.util.ByteUtil;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Triple DES (DESede, ECB, PKCS5 padding).
 */
public class ThreeDesCrypt implements Crypt {
	private static final long	serialVersionUID	= 1L;

	private SecretKey			key;
	private String				provider;

	/**
	 * setDeskey must run before encrypt or decrypt.
	 */
	public ThreeDesCrypt() {
	}

	public ThreeDesCrypt(SecretKey key) {
		this.key = key;
	}

	/**
	 * Sets the key from its raw bytes. An 8-byte (DES) or 16-byte key is repeated to 24 bytes,
	 * so it gives the same result as DES or two-key 3DES with those bytes.
	 */
	public void setDeskey(byte[] rawKey) throws SecretException {
		// The provider in effect now is used to read the key, so setProvider must run before
		// setDeskey when a non-default provider is wanted.
		this.key = KeyUtil.readThreeDesKey(ByteUtil.repeatFilling(rawKey, 24), provider);
	}

	public void setProvider(String argProvider) {
		this.provider = argProvider;
	}

	public byte[] encrypt(byte[] plainBytes) throws SecretException {
		return cipher("DESede", provider, Cipher.ENCRYPT_MODE, key, plainBytes);
	}

	public byte[] decrypt(byte[] encBytes) throws SecretException {
		return cipher("DESede", provider, Cipher.DECRYPT_MODE, key, encBytes);
	}

	/**
	 * One whole-array pass of the cipher transformation in the given mode.
	 * 
	 * @throws SecretException
	 *             S01 when the key is missing or wrong, or the data cannot be processed
	 */
	static byte[] cipher(String transformation, String provider, int mode, Key key, byte[] data)
			throws SecretException {
		// Checked before any provider lookup, so a missing key always reports "key not set!" and
		// never a provider error.
		if (key == null)
			throw new SecretException("S01", transformation + " key not set!");
		try {
			// A new Cipher is created on every call, so concurrent calls never share cipher state.
			Cipher c = provider == null ? Cipher.getInstance(transformation)
					: Cipher.getInstance(transformation, provider);
			c.init(mode, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Mode values other than ENCRYPT_MODE are reported as DECRYPT FAIL.
			throw new SecretException("S01", transformation + (mode == Cipher.ENCRYPT_MODE ? " ENCRYPT FAIL" : " DECRYPT FAIL"), e);
		}
	}
}
