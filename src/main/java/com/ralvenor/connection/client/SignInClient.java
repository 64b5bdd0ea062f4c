package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.Sender;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.tools.log.LogFactory;

/**
 * 加密客户端，实现与服务器协商加密方式
 * 
 */
public abstract class SignInClient implements Sender {
	/**
	 * Every payload is encrypted with the Crypt agreed at sign-in, then passed to this sender.
	 */
	private Sender sender;
	// 加密器
	private Crypt vCrypt;

	public void init(Factory factory) {
		sender = factory.getBean(Sender.class);
		sender.init(factory);
	}

	public void setMaxDataSize(int maxDataSize) {
		sender.setMaxDataSize(maxDataSize);
	}

	public void setPackLenLen(int packLenLen) {
		sender.setPackLenLen(packLenLen);
	}

	/**
	 * Synchronized so concurrent senders trigger only one sign-in.
	 */
	public synchronized void send(byte[] data) throws RemoteException {
		if (vCrypt == null) {
			vCrypt = doSignIn();
			// If sign-in fails, nothing is sent and the caller gets an exception.
			if (vCrypt == null) {
				LogFactory.getLog().fatal(sender + "签到失败");
				throw new RemoteException("S05", sender + " sign-in failed");
			}
		}
		try {
			sender.send(crypt(data));
		} catch (SecretException e) {
			throw new RemoteException(e);
		}
	}

	protected byte[] crypt(byte[] data) throws SecretException {
		return vCrypt.encrypt(data);
	}

	/**
	 * 签到
	 */
	protected abstract Crypt doSignIn();

	public void connect() throws RemoteException {
		sender.connect();
		// Signs in straight after connecting, so the first send needs no sign-in.
		vCrypt = doSignIn();
	}

	public void disconnect() {
		sender.disconnect();
		// Dropping the Crypt forces a new sign-in on the next send; under the lock of send, so a
		// send in progress keeps its Crypt.
		synchronized (this) {
			vCrypt = null;
		}
	}

}
