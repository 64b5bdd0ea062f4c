/*
 * Base class for observers that send data over a connection supplied by subclasses. Each attempt
 * gets a connection from getConnection, sends the data, and counts as a success only if the reply
 * reads exactly "200".
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.observer.Observer;

public abstract class ConnectionObserver implements Observer {
	private int maxRcvSize = 8;

	protected ConnectionObserver() {
	}

	// 服务器返回数据为"200"时表示成功
	protected boolean isSuccess(byte[] rcvData) {
		if (rcvData != null && "200".equals(new String(rcvData)))
			return true;
		return false;
	}

	protected abstract SendAndReceiveImpl getConnection();

	public boolean notice(int maxFailCount, byte[] data) {
		// Makes at most maxFailCount attempts, so 3 allows three tries, and zero or a negative
		// count returns false without trying. A RemoteException is logged and the loop moves on,
		// and finally disconnects after each attempt.
		for (int i = maxFailCount; i > 0; i--) {
			SendAndReceiveImpl sr = getConnection();
			sr.setMaxDataSize(maxRcvSize);

			try {
				sr.connect();
				sr.send(data);
				byte[] rcvData = sr.getRcvData();

				if (isSuccess(rcvData))
					return true;
			} catch (RemoteException e) {
				LogFactory.getLog().fatal(e);
			} finally {
				sr.disconnect();
			}
		}

		return false;
	}

	public void setMaxRcvSize(int maxRcvSize) {
		this.maxRcvSize = maxRcvSize;
	}
}
