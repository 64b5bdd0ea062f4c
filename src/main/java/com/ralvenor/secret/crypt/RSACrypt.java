/*
 * Wraps an RSA key pair for signing, verifying and single-block encryption. The keys can come from
 * key objects, a KeyPair, or their X.509 and PKCS#8 encodings, which keyFactory parses with the
 * current provider. sign and verify build a fresh Signature on each call, and encrypt and decrypt
 * go through ThreeDesCrypt.cipher, so calls share no cipher state. The provider and algorithm
 * setters affect only later calls.
 */
package com.ralvenor.secret.crypt;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.tools.log.LogFactory;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA as both Crypt and Digest. encrypt and verify use the public key, decrypt and sign the
 * private key, so an instance needs only the key of the operations it is used for. encrypt takes
 * one block: at most the key size in bytes less 11 (117 for a 1024-bit key).
 */
public class RSACrypt implements Crypt, Digest {
	private static final long	serialVersionUID	= 1L;

	private String				provider;
	private PrivateKey			privateKey;
	private PublicKey			publicKey;
	/**
	 * Used by both sign and verify, so signer and verifier must agree on this value.
	 */
	private String				digestAlgorithm		= "SHA1withRSA";
	private String				cryptAlgorithm		= "RSA/ECB/PKCS1Padding";

	/**
	 * @param provider JCE provider name, null for the default
	 * @param priKey may be null
	 * @param pubKey may be null
	 */
	public RSACrypt(String provider, PrivateKey priKey, PublicKey pubKey) {
		this.provider = provider;
		this.privateKey = priKey;
		this.publicKey = pubKey;
	}

	public void setPublicKey(PublicKey pubKey) {
		this.publicKey = pubKey;
	}

	public void setPrivateKey(PrivateKey priKey) {
		this.privateKey = priKey;
	}

	/**
	 * Sets both keys at once, replacing any keys set earlier.
	 */
	public void setKeyPair(KeyPair pair) {
		this.publicKey = pair.getPublic();
		this.privateKey = pair.getPrivate();
	}

	/**
	 * The public key from its X.509 encoding.
	 */
	public void setPublicKey(byte[] pubKey) throws SecretException {
		try {
			// The provider in effect at this moment parses the encoding. To use a non-default
			// provider, setProvider must therefore run before this call.
			this.publicKey = keyFactory().generatePublic(new X509EncodedKeySpec(pubKey));
		} catch (GeneralSecurityException e) {
			throw new SecretException("S07", "READ RSA PUBLIC KEY FAIL", e);
		}
	}

	/**
	 * The private key from its PKCS#8 encoding.
	 */
	public void setPrivateKey(byte[] priKey) throws SecretException {
		try {
			this.privateKey = keyFactory().generatePrivate(new PKCS8EncodedKeySpec(priKey));
		} catch (GeneralSecurityException e) {
			throw new SecretException("S07", "READ RSA PRIVATE KEY FAIL", e);
		}
	}

	private KeyFactory keyFactory() throws GeneralSecurityException {
		// A null provider selects the default lookup; a name that no installed provider has fails
		// here as a GeneralSecurityException.
		return provider == null ? KeyFactory.getInstance("RSA") : KeyFactory.getInstance("RSA", provider);
	}

	public void setProvider(String argProvider) {
		this.provider = argProvider;
	}

	/**
	 * Signature algorithm, SHA1withRSA by default.
	 */
	public void setDigestAlgorithm(String argAlgorithm) {
		this.digestAlgorithm = argAlgorithm;
	}

	/**
	 * Cipher transformation, RSA/ECB/PKCS1Padding by default.
	 */
	public void setCryptAlgorithm(String argAlgorithm) {
		this.cryptAlgorithm = argAlgorithm;
	}

	public String getProvider() {
		return provider;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public byte[] sign(byte[] message) throws SecretException {
		// A missing private key is reported before any Signature is created, so no provider lookup
		// happens.
		if (privateKey == null)
			throw new SecretException("S03", "private key for sign not set!");
		try {
			Signature s = signature();
			s.initSign(privateKey);
			s.update(message);
			return s.sign();
		} catch (GeneralSecurityException e) {
			throw new SecretException("S03", "RSA SIGN FAIL", e);
		}
	}

	/**
	 * False also when there is no public key or the check fails with an error, which is logged.
	 */
	public boolean verify(byte[] message, byte[] chkValue) {
		try {
			Signature s = signature();
			// A null publicKey makes initVerify throw, and the catch below turns that into false.
			s.initVerify(publicKey);
			s.update(message);
			return s.verify(chkValue);
		} catch (GeneralSecurityException e) {
			// Only checked security errors are caught here; verify returns false and logs the
			// exception text.
			LogFactory.getLog().error(this, "RSA VERIFY FAIL: " + e);
			return false;
		}
	}

	private Signature signature() throws GeneralSecurityException {
		return provider == null ? Signature.getInstance(digestAlgorithm)
				: Signature.getInstance(digestAlgorithm, provider);
	}

	public byte[] encrypt(byte[] message) throws SecretException {
		// The public key encrypts; a null key yields S01 "... key not set!" from cipher.
		return ThreeDesCrypt.cipher(cryptAlgorithm, provider, Cipher.ENCRYPT_MODE, publicKey, message);
	}

	public byte[] decrypt(byte[] encBytes) throws SecretException {
		// The private key decrypts, so an instance created with only a public key can encrypt but
		// cannot decrypt.
		return ThreeDesCrypt.cipher(cryptAlgorithm, provider, Cipher.DECRYPT_MODE, privateKey, encBytes);
	}
}
