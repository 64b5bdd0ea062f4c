package com.ralvenor.connection.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvenor.connection.client.SSocketClient;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * SocketServer and PoolSocketServer on a free loopback port, driven by SSocketClient.
 */
public class SocketServerTest {
	private static final AtomicInteger served = new AtomicInteger();

	/** Replies "re:" and the request. */
	public static class EchoAction extends AbstractProcessAction<EchoAction> {
		public byte[] service(byte[] msg) {
			served.incrementAndGet();
			return ("re:" + new String(msg)).getBytes();
		}

		public EchoAction newInstance() {
			return new EchoAction();
		}
	}

	private SocketServer server;
	private int port;

	private void start(SocketServer s, String... clientAddr) throws Exception {
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		server = s;
		server.setServerName("t");
		server.setPort(port);
		server.setPackLenLen(4);
		server.setClientAddrArray(clientAddr);
		server.setProcessAction(new EchoAction());
		served.set(0);
		WorkManager.getInstance().startWork(server);
	}

	/** Connects once the server listens. */
	private SSocketClient client() throws Exception {
		for (int i = 0;; i++) {
			SSocketClient c = new SSocketClient("127.0.0.1", port, 5000);
			c.setPackLenLen(4);
			try {
				c.connect();
				return c;
			} catch (RemoteException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stop() {
		server.shutdown();
	}

	@Test(timeout = 20000)
	public void refusesClientOutsideClientAddr() throws Exception {
		start(new SocketServer(), "127.0.0.2");
		SSocketClient c = client();
		try {
			c.send("hello".getBytes());
			c.getRcvData();
			fail("refused client got a reply");
		} catch (RemoteException expected) {
		} finally {
			c.disconnect();
		}
		assertEquals(0, served.get());
	}

	@Test(timeout = 20000)
	public void poolServesTwoClientsAtOnce() throws Exception {
		start(new PoolSocketServer(), "127.0.0.1");
		SSocketClient a = client();
		SSocketClient b = client();
		try {
			for (int i = 0; i < 3; i++) {
				a.send(("a" + i).getBytes());
				b.send(("b" + i).getBytes());
				assertEquals("re:b" + i, new String(b.getRcvData()));
				assertEquals("re:a" + i, new String(a.getRcvData()));
			}
		} finally {
			a.disconnect();
			b.disconnect();
		}
		assertEquals(6, served.get());
	}
}
