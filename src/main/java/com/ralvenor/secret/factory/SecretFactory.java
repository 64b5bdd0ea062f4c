/*
 * Looks up a configured secret factory by key after an access check, creates it from configuration
 * and initialises it with its configured path before returning it; the no-argument form uses the
 * "default" key.
 */
package com.ralvenor.secret.factory;

import com.ralvenor.common.AccessController;
import com.ralvenor.common.ID;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.SecretException;
import com.ralvenor.tools.log.LogFactory;

/**
 * 安全工厂（生产者）
 *
 */
public abstract class SecretFactory<E extends ID> implements DigestFactory<E>,CryptFactory<E> {
	
	/**
	 * 加入新工厂的密钥到本工厂中。
	 * @param pubFactory 新的工厂。
	 * @return 当前工厂对象。
	 * @throws SecretException 密钥冲突时抛出此异常
	 */
	public abstract SecretFactory<E> joinSecretFactory(SecretFactory<E> pubFactory)throws SecretException;
	/**
	 * 初始化密钥
	 * @param path
	 */
	public abstract void init(String path);

	protected SecretFactory() {
		
	}
	
	public static SecretFactory getFactory(String key) {
		AccessController security = AccessController.useSystemDefaultController();
		security.checkAccess(SecretFactory.class);
		Factory factory = SystemConfigFactory.getSystemFactory(SecretFactory.class);
		Factory sf = factory.getItemFactory(key);
		// An unknown key is logged and yields null, so callers must check the result.
		if (sf == null) {
			LogFactory.getLog().error("SecretFactory["+key+"] not found!");
			return null;
		}
		SecretFactory secf = sf.getBean(SecretFactory.class);
		String path = sf.getString("path", null);
		// init runs on every lookup; the file-based implementation ignores calls after its first.
		secf.init(path);
		return secf;
	}
	public static SecretFactory getFactory() {
		return getFactory("default"); 
	}

}
