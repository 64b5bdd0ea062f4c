/*
 * Runs a SocketServer or PoolSocketServer on a loopback port in the work manager and talks to it
 * through SSocketClient. Requests and replies are framed by a length prefix of packLenLen bytes,
 * or sent raw when that is 0. start picks a free port once per test instance, sets up the server
 * with an echo action, resets the shared counter and starts the server thread. client retries
 * connecting while that thread comes up. The counter served shows how many requests actually
 * reached an action, and stop shuts down whichever server the test set.
 */
package com.ralvenor.connection.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.connection.ServerManager;
import com.ralvenor.connection.client.SSocketClient;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

/**
 * SocketServer and PoolSocketServer on a free loopback port, driven by SSocketClient.
 */
public class SocketServerTest {
	/**
	 * Static because every EchoAction made through newInstance adds to the same count; start
	 * resets it for each test.
	 */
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

	/** Replies its server name, config node and peer once three requests are in service at once. */
	public static class PeerAction extends AbstractProcessAction<PeerAction> {
		/**
		 * Static and sized three, so no reply is sent until three requests are in service
		 * together. If the connections were served one after another, the first await would time
		 * out after five seconds and throw.
		 */
		private static final CyclicBarrier ALL = new CyclicBarrier(3);

		public byte[] service(byte[] msg) {
			try {
				ALL.await(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return (getServerName() + "|" + getFactory().getName() + "|" + getRemoteAddr()).getBytes();
		}

		public PeerAction newInstance() {
			return new PeerAction();
		}
	}

	private SocketServer server;
	private int port;
	private int packLenLen = 4;

	private void start(SocketServer s, String... clientAddr) throws Exception {
		// Once chosen, the port is kept, so a test that already picked a port still uses it when
		// it later calls start.
		if (port == 0) {
			ServerSocket probe = new ServerSocket(0);
			port = probe.getLocalPort();
			probe.close();
		}
		server = s;
		server.setServerName("t");
		server.setPort(port);
		server.setPackLenLen(packLenLen);
		server.setClientAddrArray(clientAddr);
		server.setProcessAction(new EchoAction());
		served.set(0);
		WorkManager.getInstance().startWork(server);
	}

	/** Connects once the server listens. */
	private SSocketClient client() throws Exception {
		// Up to 51 attempts 100 ms apart, about five seconds in all, before the last
		// RemoteException is rethrown.
		for (int i = 0;; i++) {
			SSocketClient c = new SSocketClient("127.0.0.1", port, 5000);
			c.setPackLenLen(packLenLen);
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
				// b's reply is read before a's even though a sent first, which shows the two
				// connections are served independently.
				assertEquals("re:b" + i, new String(b.getRcvData()));
				assertEquals("re:a" + i, new String(a.getRcvData()));
			}
			// two replies that arrive together are read one at a time
			a.send("x".getBytes());
			a.send("y".getBytes());
			// The pause lets both replies arrive before the first read, so getRcvData must stop at
			// the end of the first frame.
			Thread.sleep(300);
			assertEquals("re:x", new String(a.getRcvData()));
			assertEquals("re:y", new String(a.getRcvData()));
		} finally {
			a.disconnect();
			b.disconnect();
		}
		// Three rounds of two clients, plus x and y: 6 + 2 = 8 calls.
		assertEquals(8, served.get());
	}

	@Test(timeout = 20000)
	public void unframedRequestsAnsweredRawOnOneConnection() throws Exception {
		// With no length prefix the server cannot learn the request size from the frame. The
		// one-second bound below shows the reply does not wait for the 5000 ms client timeout.
		packLenLen = 0;
		start(new PoolSocketServer(), "127.0.0.1");
		SSocketClient c = client();
		try {
			for (String msg : new String[] { "hello", "again" }) {
				long sent = System.currentTimeMillis();
				c.send(msg.getBytes());
				assertEquals("re:" + msg, new String(c.getRcvData()));
				assertTrue(System.currentTimeMillis() - sent < 1000);
			}
		} finally {
			c.disconnect();
		}
		assertEquals(2, served.get());
	}

	@Test(timeout = 20000)
	public void poolGivesEachConnectionItsOwnAction() throws Exception {
		// Server, name and settings come from the configuration entry link-pool. port is set by
		// hand so that client() reaches it.
		server = (SocketServer) ServerManager.getServer("link-pool");
		port = 47107;
		WorkManager.getInstance().startWork(server);
		// A throwaway connection used only to wait until the server listens.
		client().disconnect(); // listening
		SSocketClient[] c = new SSocketClient[3];
		String[] peer = new String[3];
		for (int i = 0; i < 3; i++) {
			// Plain sockets are used so each local address is known and can be matched against
			// getRemoteAddr in the reply.
			Socket s = new Socket("127.0.0.1", port);
			s.setSoTimeout(5000);
			peer[i] = s.getLocalSocketAddress().toString();
			c[i] = new SSocketClient(s);
			c[i].setPackLenLen(4);
			c[i].connect();
			// All three requests are sent before any reply is read, because PeerAction holds every
			// reply until three are in service.
			c[i].send("who".getBytes());
		}
		for (int i = 0; i < 3; i++) {
			// The server name, the factory name and the client's own local address are expected,
			// so each action instance must see its own connection.
			assertEquals("link-pool|link-pool|" + peer[i], new String(c[i].getRcvData()));
			c[i].disconnect();
		}
	}

	@Test(timeout = 20000)
	public void connectsOnceTheServerIsUp() throws Exception {
		// A free port with nothing listening, so the first connect must fail.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		SSocketClient c = new SSocketClient("127.0.0.1", port, 5000);
		c.setPackLenLen(4);
		try {
			c.connect();
			fail("nothing listens yet");
		} catch (RemoteException expected) {
		}
		// start keeps this port because it is no longer 0.
		start(new SocketServer());
		// The same client object reconnects after its failed attempt, retrying as client() does.
		for (int i = 0;; i++) {
			try {
				c.connect();
				break;
			} catch (RemoteException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
		c.send("again".getBytes());
		assertEquals("re:again", new String(c.getRcvData()));
		c.disconnect();
	}
}
