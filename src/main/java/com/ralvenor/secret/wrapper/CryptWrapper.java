/*
 * Forwards each Crypt call unchanged to the Crypt passed to the constructor; the delegate sits in
 * a transient field, so standard Java serialization skips it.
 */
package com.ralvenor.secret.wrapper;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;

public class CryptWrapper implements Crypt {

	private transient Crypt vCrypt;
	
	/**
	 * A null argument is stored as is and fails with a NullPointerException on first use.
	 */
	public CryptWrapper(Crypt argCrypt) {
		vCrypt = argCrypt;
	}

	private Crypt getCrypt() {
		return vCrypt;
	}

	/**
	 * 设置密码算法的提供者。
	 * @param argProvider 提供者名称。
	 */
	public void setProvider(String argProvider) {
		vCrypt.setProvider(argProvider);
	}
	
	/**
	 * 加密
	 */
	public byte[] encrypt(byte[] plainBytes) throws SecretException {
		return getCrypt().encrypt(plainBytes);
	}
	
	/**
	 * 解密
	 */
	public byte[] decrypt(byte[] encBytes) throws SecretException {
		return getCrypt().decrypt(encBytes);
	}

}
