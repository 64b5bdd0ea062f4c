/*
 * SocketServer configures one action with its node and name, then per request calls newInstance,
 * sets name, node and peer, and calls service.
 */
package com.ralvenor.connection.server;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;

import java.net.SocketAddress;

/**
 * What a server does with each request it reads.
 * 
 * @param <E>
 *            the implementing class, returned by newInstance
 */
public interface ProcessAction<E extends ProcessAction> {
	/**
	 * The config node of the server that uses this action.
	 */
	void addResourceFactory(Factory factory);

	/**
	 * Called both on the configured action and on each new instance.
	 */
	void setServerName(String serverName);

	/**
	 * The peer of the request about to be served.
	 */
	void setRemoteAddr(SocketAddress remoteAddr);

	/**
	 * Serves one request.
	 * 
	 * @return the reply, or null for no reply
	 */
	byte[] service(byte[] data) throws BaseException;

	/**
	 * A fresh action of the same kind, for one message.
	 */
	E newInstance();
}
