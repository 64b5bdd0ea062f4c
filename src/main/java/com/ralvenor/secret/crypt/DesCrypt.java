/*
 * Encrypts and decrypts with a single DES key fixed at construction. Both directions delegate to
 * ThreeDesCrypt.cipher with the "DES" transformation and the provider chosen by setProvider.
 */
package com.ralvenor.secret.crypt;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Single DES (ECB, PKCS5 padding).
 */
public class DesCrypt implements Crypt {
	private static final long	serialVersionUID	= 1L;

	private final SecretKey		key;
	private String				provider;

	public DesCrypt(SecretKey key) {
		this.key = key;
	}

	public void setProvider(String argProvider) {
		this.provider = argProvider;
	}

	public byte[] encrypt(byte[] plainBytes) throws SecretException {
		// A null key fails inside cipher with S01, as does a key the DES cipher rejects.
		return ThreeDesCrypt.cipher("DES", provider, Cipher.ENCRYPT_MODE, key, plainBytes);
	}

	public byte[] decrypt(byte[] encBytes) throws SecretException {
		return ThreeDesCrypt.cipher("DES", provider, Cipher.DECRYPT_MODE, key, encBytes);
	}
}
