package com.ralvenor.secret.wrapper;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Digest;

/**
 * Forwards every Digest call to the wrapped instance. The field is transient, so default
 * serialization leaves it out.
 */
public class DigestWrapper implements Digest {
	
	private transient Digest vDigest;
	
	/**
	 * A null argument is accepted and fails only at the first forwarded call.
	 */
	public DigestWrapper(Digest argDigest) {
		vDigest = argDigest;
	}

	private Digest getDigest() {
		return vDigest;
	}
	
	/**
	 * 计算签名。
	 * @param message 要签名的数据。
	 * @return 签名后的结果。
	 */
	public byte[] sign(byte[] message) throws SecretException {
		return getDigest().sign(message);
	}
	
	/**
	 * 校验签名。
	 * @param message 已签名的消息。
	 * @param chkValue 签名值。
	 * @return 校验签名是否成功,true：是，false：否。
	 */
	public boolean verify(byte[] message, byte[] chkValue) {
		return getDigest().verify(message, chkValue);
	}

}
