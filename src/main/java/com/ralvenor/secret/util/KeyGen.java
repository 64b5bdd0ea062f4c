/*
 * Creates fresh random keys through the JCE. Each method looks up a generator for the given
 * provider, or the default when the provider is null, and asks it for one key or key pair. Lookup
 * failures become S08 SecretExceptions. The class holds no state and cannot be instantiated.
 */
package com.ralvenor.secret.util;

import com.ralvenor.exception.SecretException;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Generates new random keys. Each provider argument may be null for the default provider.
 */
public class KeyGen {

	private KeyGen() {
	}

	/**
	 * An RSA key pair of keySize bits.
	 */
	public static KeyPair genRSA(String provider, int keySize) throws SecretException {
		try {
			KeyPairGenerator g = provider == null ? KeyPairGenerator.getInstance("RSA")
					: KeyPairGenerator.getInstance("RSA", provider);
			// keySize sets the RSA modulus length in bits, which also limits RSACrypt.encrypt; for
			// example, 1024 bits allows 117-byte messages.
			g.initialize(keySize);
			return g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new SecretException("S08", "GEN RSA KEY FAIL", e);
		}
	}

	/**
	 * A DESede key; its encoding is 24 bytes.
	 */
	public static SecretKey gen3Des(String provider) throws SecretException {
		return gen("DESede", provider);
	}

	/**
	 * A DES key; its encoding is 8 bytes.
	 */
	public static SecretKey genDes(String provider) throws SecretException {
		return gen("DES", provider);
	}

	/**
	 * An AES key of the provider's default size.
	 */
	public static SecretKey genAES(String provider) throws SecretException {
		return gen("AES", provider);
	}

	public static byte[] gen3DesEncoded(String provider) throws SecretException {
		// The key's raw encoding, which ThreeDesCrypt.setDeskey accepts directly.
		return gen3Des(provider).getEncoded();
	}

	public static byte[] genDesEncoded(String provider) throws SecretException {
		return genDes(provider).getEncoded();
	}

	private static SecretKey gen(String algorithm, String provider) throws SecretException {
		try {
			// A provider without the requested algorithm fails here and is reported as S08 GEN
			// <algorithm> KEY FAIL.
			KeyGenerator g = provider == null ? KeyGenerator.getInstance(algorithm)
					: KeyGenerator.getInstance(algorithm, provider);
			return g.generateKey();
		} catch (GeneralSecurityException e) {
			throw new SecretException("S08", "GEN " + algorithm + " KEY FAIL", e);
		}
	}
}
