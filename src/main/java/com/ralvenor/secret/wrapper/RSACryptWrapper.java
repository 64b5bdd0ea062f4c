package com.ralvenor.secret.wrapper;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.secret.crypt.RSACrypt;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Exposes one RSACrypt as both Crypt and Digest, so encryption and signing share the same keys,
 * provider and settings. Every method passes its arguments and results through unchanged.
 */
public class RSACryptWrapper implements Crypt, Digest {
	
	private transient RSACrypt rsa;
	
	/**
	 * A null argument is accepted and fails only at the first forwarded call. The field is
	 * transient, so default serialization leaves it out.
	 */
	public RSACryptWrapper(RSACrypt argCrypt) {
		rsa = argCrypt;
	}

	private RSACrypt _getRSA() {
		return this.rsa;
	}

	/**
	 * 设置密钥。
	 * @param pubKey
	 */
	public void setPublicKey(PublicKey pubKey) {
		_getRSA().setPublicKey(pubKey);
	}

	/**
	 * 设置密钥。
	 * @param priKey
	 */
	public void setPrivateKey(PrivateKey priKey) {
		_getRSA().setPrivateKey(priKey);
	}
	
	/**
	 * 设置密钥。
	 * @param pair
	 */
	public void setKeyPair(KeyPair pair) {
		_getRSA().setKeyPair(pair);
	}
	
	/**
	 * 根据已知的密钥数组，生成公钥。
	 * @param pubKey
	 * @throws SecretException
	 */
	public void setPublicKey(byte[] pubKey) throws SecretException{
		_getRSA().setPublicKey(pubKey);
	}

	/**
	 * 根据已知的密钥数组，生成私钥。
	 * @param priKey 私钥密钥数组。
	 * @throws SecretException
	 */
	public void setPrivateKey(byte[] priKey) throws SecretException {
		_getRSA().setPrivateKey(priKey);
	}

	/**
	 * 设置密码算法的提供者。
	 * @param argProvider 提供者名称。
	 */
	public void setProvider(String argProvider) {
		_getRSA().setProvider(argProvider);
	}

	/**
	 * 设置签名算法。
	 * @param argAlgorithm 算法名称。
	 */
	public void setDigestAlgorithm(String argAlgorithm) {
		_getRSA().setDigestAlgorithm(argAlgorithm);
	}
	
	/**
	 * 设置密钥算法。
	 * @param argAlgorithm 算法名称。
	 */
	public void setCryptAlgorithm(String argAlgorithm) {
		_getRSA().setCryptAlgorithm(argAlgorithm);
	}

	/**
	 * 获取提供者名称。
	 * @return 返回提供者名称。
	 */
	public String getProvider() {
		return _getRSA().getProvider();
	}

	/**
	 * 获取公钥对象。
	 * @return 返回公钥对象。
	 */
	public PublicKey getPublicKey() {
		return _getRSA().getPublicKey();
	}

	/**
	 * 获取私钥对象。
	 * @return 返回私钥对象。
	 */
	public PrivateKey getPrivateKey() {
		return _getRSA().getPrivateKey();
	}
	
	/**
	 * 计算签名。
	 * @param message 要签名的数据。
	 * @return 签名后的结果。
	 */
	public byte[] sign(byte[] message) throws SecretException {
		return _getRSA().sign(message);
	}
	
	/**
	 * 校验签名。
	 * @param message 已签名的消息。
	 * @param chkValue 签名值。
	 * @return 校验签名是否成功,true：是，false：否。
	 */
	public boolean verify(byte[] message, byte[] chkValue) {
		return _getRSA().verify(message, chkValue);
	}
	
	/**
	 * 加密。
	 * @param message 明文数据。
	 * @return 密文数据。
	 */
	public byte[] encrypt(byte[] message) throws SecretException{
		return _getRSA().encrypt(message);
	}
	
	/**
	 * 解密。
	 * @param encBytes 密文数据。
	 * @return 明文数据。
	 */
	public byte[] decrypt(byte[] encBytes) throws SecretException {
		return _getRSA().decrypt(encBytes);
	}

}
