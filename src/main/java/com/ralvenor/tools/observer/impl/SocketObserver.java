/*
 * Observer that notifies one host and port through a new SSocketClient for each getConnection
 * call, using the stored timeout. Equality and hashCode use only IP and port, so observers that
 * differ only in timeout count as one in a GenericObservable set.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.SSocketClient;

public class SocketObserver extends ConnectionObserver {
	private final String ip;

	private final int port;

	private final int timeout;

	public SocketObserver(String ip, int port, int timeout) {
		super();

		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}

	@Override
	protected SendAndReceiveImpl getConnection() {
		return new SSocketClient(this.ip, this.port, this.timeout);
	}

	@Override
	public int hashCode() {
		return this.ip.hashCode() * 31 + this.port;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class check keeps subclasses from being equal to a SocketObserver.
		if (obj == null || obj.getClass() != SocketObserver.class)
			return false;

		SocketObserver other = (SocketObserver) obj;

		if (!this.ip.equals(other.ip) || this.port != other.port)
			return false;
		else
			return true;
	}

	@Override
	public String toString() {
		return new StringBuffer("SocketObserver").append(":IP=[").append(this.ip).append("];PORT=[").append(this.port).append("];").toString();
	}
}
