/*
 * Decrypts key values stored as Base64 text, using the 3DES key of one slot of a .lic file. Every
 * read follows the same path: Base64-decode the value, decrypt it with the slot's 3DES key, then
 * parse the resulting encoding as a 3DES, DES, RSA public or RSA private key. Public keys use the
 * public slot and all other keys use the private slot. No key or Cipher is cached between calls.
 */
package com.ralvenor.secret.factory.impl;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.crypt.RSACrypt;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.secret.util.KeyUtil;
import com.ralvenor.secret.util.SecretUtil;
import com.ralvenor.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Reads the key values of .key files with the 3DES keys of one .lic file (written by
 * SecretUtil.genLicence without a PIN). The .lic holds two key slots: the public slot, which
 * SecretUtil.buildRsaKey and buildSelfRsaKey use for public keys and genLicence may copy from a
 * base licence, and the private slot, for private keys and the TriDesKey/DesKey of buildSelfKey.
 * Each value is Base64 text of the key encoding encrypted with the slot's 3DES key. The provider
 * arguments may be null for the default provider.
 */
class LicInfo {
	/** index of the length byte of the public slot key */
	static final int		PUB_POS		= 40;
	/** start of the public slot key bytes */
	static final int		PUB_OFF		= 72;
	/** index of the length byte of the private slot key */
	static final int		PRIV_POS	= 520;
	/** start of the private slot key bytes */
	static final int		PRIV_OFF	= 1200;

	/**
	 * The path of the .lic file, passed on to SecretUtil.readLicKey each time a value is opened.
	 */
	private final String	licPath;

	LicInfo(String licPath) {
		this.licPath = licPath;
	}

	SecretKey readTriDesKey(String value, String provider) throws SecretException {
		// The decrypted bytes are passed on as raw 3DES key bytes, using the same provider as the
		// decryption.
		return KeyUtil.readThreeDesKey(open(value, PRIV_POS, PRIV_OFF, provider), provider);
	}

	SecretKey readDesKey(String value, String provider) throws SecretException {
		try {
			SecretKeyFactory f = provider == null ? SecretKeyFactory.getInstance("DES")
					: SecretKeyFactory.getInstance("DES", provider);
			// DESKeySpec takes the first 8 decrypted bytes and rejects fewer, which surfaces as
			// S07 READ DES KEY FAIL.
			return f.generateSecret(new DESKeySpec(open(value, PRIV_POS, PRIV_OFF, provider)));
		} catch (GeneralSecurityException e) {
			throw new SecretException("S07", "READ DES KEY FAIL", e);
		}
	}

	PublicKey readPublicKey(String value, String provider) throws SecretException {
		// A throwaway RSACrypt without keys is used only to parse the X.509 encoding with the
		// given provider.
		RSACrypt rsa = new RSACrypt(provider, null, null);
		rsa.setPublicKey(open(value, PUB_POS, PUB_OFF, provider));
		return rsa.getPublicKey();
	}

	PrivateKey readPrivateKey(String value, String provider) throws SecretException {
		RSACrypt rsa = new RSACrypt(provider, null, null);
		rsa.setPrivateKey(open(value, PRIV_POS, PRIV_OFF, provider));
		return rsa.getPrivateKey();
	}

	/**
	 * The key encoding in a .key value, decrypted with the .lic key at (pos, off).
	 */
	private byte[] open(String value, int pos, int off, String provider) throws SecretException {
		if (value == null)
			throw new SecretException("S07", "key value not found!");
		// The slot key is fetched again on every call, so each call reflects the .lic file at that
		// moment.
		ThreeDesCrypt des = new ThreeDesCrypt(SecretUtil.readLicKey(licPath, pos, off, null));
		des.setProvider(provider);
		// Base64 errors come from Base64.decode, and a wrong slot key or damaged value fails in
		// decrypt with S01.
		return des.decrypt(Base64.decode(value.toCharArray()));
	}
}
