/*
 * Keeps one encrypted column, ENC, as Base64 text and converts it to and from raw bytes with a
 * Crypt supplied by init or setCrypt. encape stores only ENC, matched case-insensitively and
 * trimmed. It skips null values and logs any other column name as fatal.
 */
package com.ralvenor.db.bean;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.Base64;

public abstract class CryptBean<E extends CryptBean> implements BaseBean<E> {
	private String		enc;
	private Crypt		vCrypt;

	public void init(Factory factory) {
		setCrypt(factory.getBean(Crypt.class));
	}

	public void encape(String fieldName, Object fieldValue) {
		if (fieldValue == null) {
			return;
		}
		if ("ENC".equalsIgnoreCase(fieldName)) {
			enc = ((String) fieldValue).trim();
		} else {
			LogFactory.getLog().fatal(this, "Unknow Column Name=[" + fieldName + "]");
		}
	}

	public void setCrypt(Crypt vCrypt) {
		this.vCrypt = vCrypt;
	}

	protected Crypt getCrypt() {
		return vCrypt;
	}

	public boolean validate() {
		return true;
	}

	public String getEnc() {
		return enc;
	}

	/**
	 * Needs a Crypt and a stored ENC value first; it Base64-decodes the text and then decrypts it,
	 * reversing encrypt.
	 */
	public byte[] decrypt() throws SecretException {
		return vCrypt.decrypt(Base64.decode(getEnc().toCharArray()));
	}

	public void encrypt(byte[] value) throws SecretException {
		enc = new String(Base64.encode(vCrypt.encrypt(value)));
	}

	public abstract String toString();
}
