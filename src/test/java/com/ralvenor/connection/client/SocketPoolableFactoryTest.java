/*
 * Checks GenericObjectPool with SocketPoolableFactory against a loopback listener on a free port.
 * A borrowed socket is connected. When the borrower calls close(), the socket stays open and the
 * pool hands the same instance out again. Invalidating it through the pool really closes it.
 */
package com.ralvenor.connection.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.Test;

public class SocketPoolableFactoryTest {

	@Test(timeout = 10000)
	public void pooledSocketLifecycle() throws Exception {
		// Port 0 takes any free port, and the listener never accepts: the connect completes
		// through the backlog.
		ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		GenericObjectPool pool = new GenericObjectPool(
				new SocketPoolableFactory("127.0.0.1", listener.getLocalPort()));
		try {
			Socket socket = (Socket) pool.borrowObject();
			assertTrue(socket.isConnected());
			socket.close();
			pool.returnObject(socket);
			// The borrower's close() did not close the pooled socket.
			assertFalse(socket.isClosed());
			// The pool hands the returned instance out again instead of making a new one.
			assertSame(socket, pool.borrowObject());
			pool.invalidateObject(socket);
			// Invalidation is what closes the socket.
			assertTrue(socket.isClosed());
		} finally {
			pool.close();
			listener.close();
		}
	}
}
