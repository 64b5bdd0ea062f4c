/*
 * Interface for whole-array reversible transforms, implemented here by compression and by DES,
 * 3DES and RSA ciphers; decrypt undoes encrypt in a single call.
 */
package com.ralvenor.secret;

import com.ralvenor.exception.SecretException;

import java.io.Serializable;

/**
 * A cipher: encrypt and decrypt whole byte arrays.
 */
public interface Crypt extends Serializable {

	/**
	 * Sets the JCE provider name; null means the default provider.
	 */
	public void setProvider(String argProvider);

	public byte[] encrypt(byte[] plainBytes) throws SecretException;

	public byte[] decrypt(byte[] encBytes) throws SecretException;
}
