/*
 * Combines the ENC and MAC handling of the separate crypt and digest beans in one class, with both
 * a Digest and a Crypt taken from the factory in init. encape routes ENC and MAC,
 * case-insensitively and trimmed, into their fields. It skips null values and logs other names.
 * The MAC covers only the bytes the subclass returns from buildMacByteArray, not necessarily the
 * ENC text. encrypt and decrypt convert between raw bytes and the Base64 ENC string.
 */
package com.ralvenor.db.bean;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;
import com.ralvenor.util.HexUtil;

import java.io.IOException;

public abstract class SecurityBean<E extends SecurityBean> implements BaseBean<E> {
	private String			enc;
	private String			mac;
	private Digest			vDigest;
	private Crypt			vCrypt;

	public void init(Factory factory) {
		setDigest(factory.getBean(Digest.class));
		setCrypt(factory.getBean(Crypt.class));
	}

	public void setDigest(Digest vDigest) {
		this.vDigest = vDigest;
	}

	protected Digest getDigest() {
		return vDigest;
	}

	public void setCrypt(Crypt vCrypt) {
		this.vCrypt = vCrypt;
	}

	protected Crypt getCrypt() {
		return vCrypt;
	}

	public void encape(String fieldName, Object fieldValue) {
		if (fieldValue == null) {
			return;
		}
		if ("ENC".equalsIgnoreCase(fieldName)) {
			enc = ((String) fieldValue).trim();
		} else if ("MAC".equalsIgnoreCase(fieldName)) {
			mac = ((String) fieldValue).trim();
		} else {
			LogFactory.getLog().fatal(this, "Unknow Column Name=[" + fieldName + "]");
		}
	}

	/**
	 * The subclass defines what the MAC protects; the byte layout must stay the same between
	 * buildMAC and validate.
	 */
	protected abstract byte[] buildMacByteArray() throws IOException;

	/**
	 * Final so every subclass signs through the Digest; IOException from buildMacByteArray becomes
	 * SecretException with code S03.
	 */
	public final void buildMAC() throws SecretException {
		try {
			mac = HexUtil.byte2hex(vDigest.sign(buildMacByteArray()));
		} catch (IOException e) {
			throw new SecretException("S03", "BUILD SIGNATURE FILE", e);
		}
	}

	public String getMac() {
		return mac;
	}

	public boolean validate() {
		try {
			// Hex decoding, byte building and verification share one try, so any IOException or
			// BaseException is logged and yields false.
			byte[] mac = HexUtil.hex2byte(getMac());
			return vDigest.verify(buildMacByteArray(), mac);
		} catch (IOException e) {
			LogFactory.getLog().fatal(e);
		} catch (BaseException e) {
			LogFactory.getLog().fatal(e);
		}
		return false;
	}

	public String getEnc() {
		return enc;
	}

	/**
	 * Needs a Crypt and a stored ENC value; it reverses encrypt by Base64-decoding and then
	 * decrypting.
	 */
	public byte[] decrypt() throws SecretException {
		return vCrypt.decrypt(Base64.decode(getEnc().toCharArray()));
	}

	public void encrypt(byte[] value) throws SecretException {
		enc = new String(Base64.encode(vCrypt.encrypt(value)));
	}

	public abstract String toString();	
}
