/*
 * Drives real socket links on fixed loopback ports: ServerManager starts named servers,
 * SenderManager builds senders, and each configured RecordingAction puts "name|message" on the
 * shared RECEIVED queue that next() drains. The tests cover heartbeats and rebinding after a
 * restart, a multi-client server that refuses foreign addresses, a server sending back to its
 * client, a cluster sender skipping dead servers, RemoteOutputStream ownership, and shutdown
 * racing a broken link. Every test shuts down what it started in finally, and several then open a
 * ServerSocket on the port to prove it was freed. await and outsider poll with 5 s limits because
 * a started server may not be listening yet.
 */
package com.ralvenor.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.connection.client.LSocketClient;
import com.ralvenor.connection.io.RemoteOutputStream;
import com.ralvenor.connection.server.Server;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.CapturingAppender;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Test;

/**
 * Long socket links started from test-links.xml through ServerManager and SenderManager.
 */
public class LongLinkTest {
	/**
	 * One static queue for every action and every test, so clear() runs before each test to drop
	 * messages left over from an earlier one.
	 */
	private static final BlockingQueue<String> RECEIVED = RecordingAction.RECEIVED;

	@Before
	public void clear() {
		RECEIVED.clear();
	}

	private static String next() throws InterruptedException {
		// A null from the 5 s poll means nothing arrived, which is turned into a test failure.
		String message = RECEIVED.poll(5, TimeUnit.SECONDS);
		if (message == null)
			fail("no message within 5 s");
		return message;
	}

	/** The next n messages, sorted: each one is served on its own thread. */
	private static List<String> next(int n) throws InterruptedException {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			list.add(next());
		// Threads deliver in no fixed order, so sorting lets a test compare against a fixed list;
		// for example "end" sorts before "z" in remoteOutputStreamOverASender.
		Collections.sort(list);
		return list;
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Checks the condition every 20 ms and fails once 5 s have passed without it holding.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** A client from 127.0.0.2 is outside clientAddr 127.0.0.1: the server closes it at once. */
	private static Socket outsider(int port) throws IOException, InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Socket socket = new Socket();
			try {
				socket.bind(new InetSocketAddress("127.0.0.2", 0));
				socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
				// A read timeout makes a test that reads from the refused socket fail after 2 s
				// instead of hanging.
				socket.setSoTimeout(2000);
				return socket;
			} catch (IOException e) {
				socket.close();
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	@Test(timeout = 30000)
	public void heartbeatsRebindingAndShutdown() throws Exception {
		ServerManager.start("link-s1");
		final LSocketClient client = (LSocketClient) SenderManager.getSender("link-c1");
		try {
			client.send("m1".getBytes());
			Thread.sleep(350); // heartbeats every 100 ms
			client.send("m2".getBytes());
			Thread.sleep(350);
			client.send("m3".getBytes());
			assertEquals("link-s1|m1", next());
			assertEquals("link-s1|m2", next());
			assertEquals("link-s1|m3", next());
			assertNull("heartbeats are dropped", RECEIVED.poll(300, TimeUnit.MILLISECONDS));

			// only the heartbeat writes tell the client that the server went away
			ServerManager.shutdown("link-s1");
			// With no message being sent, only a failed heartbeat write can mark the client
			// disconnected.
			await("the broken link", () -> !client.isConnected());
			ServerManager.start("link-s1");
			// The client reconnects by itself once the server listens again.
			await("the rebinding", client::isConnected);
			client.send("m4".getBytes());
			assertEquals("link-s1|m4", next());

			// shutdown frees the port: the broken read does not start the server again
			ServerManager.shutdown("link-s1");
			client.disconnect();
			// 200 ms lets the broken read happen; the ServerSocket on 47101 can only open if that
			// read did not start the server again.
			Thread.sleep(200);
			new ServerSocket(47101).close();
		} finally {
			client.disconnect();
			ServerManager.shutdown("link-s1");
		}
	}

	@Test(timeout = 30000)
	public void multiClientServerServesTwoClientsAndRefusesOthers() throws Exception {
		ServerManager.start("link-mcs");
		Sender a = SenderManager.getSender("link-mc");
		// A second lookup of the same name yields a second connection, which the distinct peers
		// below prove.
		Sender b = SenderManager.getSender("link-mc");
		try {
			a.send("a1".getBytes());
			b.send("b1".getBytes());
			a.send("a2".getBytes());
			// the action's server name carries the peer of its connection
			Map<String, String> peer = new HashMap<String, String>();
			for (String r : next(3))
				peer.put(r.substring(r.indexOf('|') + 1), r.substring(0, r.indexOf('|')));
			assertTrue(peer.get("a1").startsWith("link-mcs/127.0.0.1:"));
			assertEquals(peer.get("a1"), peer.get("a2"));
			assertNotEquals(peer.get("a1"), peer.get("b1"));

			// Waiting past the accept timeout means the outsider meets a server that has gone
			// round its accept loop at least once.
			Thread.sleep(300); // no client for longer than the accept timeout
			Socket outsider = outsider(47103);
			try {
				// "0003bad" is a 4-digit length 3 followed by the 3-byte body; the server closes
				// without reading it, so the read sees end of stream or the connection is reset.
				outsider.getOutputStream().write("0003bad".getBytes());
				assertEquals(-1, outsider.getInputStream().read());
			} catch (SocketException reset) {
				// closed with the packet unread
			} finally {
				outsider.close();
			}
			b.send("b2".getBytes());
			assertEquals(peer.get("b1") + "|b2", next());
			assertNull(RECEIVED.poll(300, TimeUnit.MILLISECONDS));
		} finally {
			a.disconnect();
			b.disconnect();
			ServerManager.shutdown("link-mcs");
		}
	}

	@Test(timeout = 30000)
	public void serverServerAndServerClientBothWays() throws Exception {
		ServerManager.start("link-ss1");
		// An outsider that gets in and is refused proves the server listens before the client is
		// created.
		outsider(47104).close(); // listening once an outsider gets in (and is refused)
		Sender client = SenderManager.getSender("link-ssc");
		try {
			client.send("up".getBytes());
			assertEquals("link-ss1|up", next());
			// the server that ServerManager started, used as a Sender
			Sender server = (Sender) ServerManager.getServer("link-ss1");
			server.send("down".getBytes());
			// the client's configured action, which knows the client's name
			assertEquals("link-ssc|down", next());

			// shutdown frees the port: the broken read does not start the server again
			ServerManager.shutdown("link-ss1");
			client.disconnect();
			Thread.sleep(200);
			new ServerSocket(47104).close();
		} finally {
			client.disconnect();
			ServerManager.shutdown("link-ss1");
		}
	}

	@Test(timeout = 30000)
	public void clusterSpreadsAndSkipsADeadServer() throws Exception {
		ServerManager.start("link-m1");
		ServerManager.start("link-m2");
		Sender cluster = SenderManager.getSender("link-cluster");
		try {
			spread(cluster);

			ServerManager.shutdown("link-m1");
			// At 50 ms heartbeats, one second is ample for the link to link-m1 to be marked dead.
			Thread.sleep(1000); // the heartbeats (every 50 ms) find the dead link
			for (int i = 0; i < 10; i++) {
				long start = System.currentTimeMillis();
				cluster.send(("d" + i).getBytes());
				// Each send must return within a second, so the cluster does not wait on the dead
				// link.
				assertTrue("send blocked", System.currentTimeMillis() - start < 1000);
			}
			for (String r : next(10))
				assertTrue(r, r.startsWith("link-m2|d"));

			// with both servers down a send fails instead of drawing dead links forever
			ServerManager.shutdown("link-m2");
			Thread.sleep(1000);
			try {
				// With every link dead, the send throws RemoteException rather than retrying
				// without end.
				cluster.send("x".getBytes());
				fail("no server is up");
			} catch (RemoteException expected) {
			}

			// the dead links rebind in the background
			ServerManager.start("link-m1");
			ServerManager.start("link-m2");
			// Failed sends throw RemoteException, which returns false so await keeps polling until
			// a rebound link takes "r".
			await("a rebound link", () -> {
				try {
					cluster.send("r".getBytes());
					return true;
				} catch (RemoteException e) {
					return false;
				}
			});
			assertTrue(next().endsWith("|r"));
			// Both servers must get traffic again after rebinding.
			spread(cluster);
		} finally {
			cluster.disconnect();
			ServerManager.shutdown("link-m1");
			ServerManager.shutdown("link-m2");
		}
	}

	/** Sends until both servers have a message; each message sent must arrive. */
	private static void spread(Sender cluster) throws Exception {
		// Starts both counts at zero and sends until neither is zero; each message is awaited
		// before the next so "|s"+i matches it, e.g. counts {m1:3, m2:0} keep the loop going, and
		// 10 s without both fails.
		Map<String, Integer> count = new HashMap<String, Integer>();
		count.put("link-m1", 0);
		count.put("link-m2", 0);
		long end = System.currentTimeMillis() + 10000;
		for (int i = 0; count.containsValue(0); i++) {
			assertTrue("not spread over both servers: " + count, System.currentTimeMillis() < end);
			cluster.send(("s" + i).getBytes());
			String r = next();
			assertTrue(r, r.endsWith("|s" + i));
			String name = r.substring(0, r.indexOf('|'));
			count.put(name, count.get(name) + 1);
			Thread.sleep(10);
		}
	}

	@Test(timeout = 30000)
	public void remoteOutputStreamOverASender() throws Exception {
		ServerManager.start("link-s2");
		LSocketClient sender = (LSocketClient) SenderManager.getSender("link-c2");
		try {
			// false leaves the sender open when the stream closes. The writes send "ab", then 2
			// bytes from offset 1 of "xcdx" ("cd"), then 'z', and the expected list shows each
			// arriving as its own message.
			OutputStream kept = new RemoteOutputStream(sender, false);
			kept.write("ab".getBytes());
			kept.write("xcdx".getBytes(), 1, 2);
			kept.write('z');
			kept.flush();
			kept.close();
			assertTrue("not closeable: the sender stays open", sender.isConnected());

			// true makes close() disconnect the sender too, after which a write throws IOException
			// wrapping the sender's RemoteException.
			OutputStream owned = new RemoteOutputStream(sender, true);
			owned.write("end".getBytes());
			owned.close();
			assertFalse(sender.isConnected());
			try {
				owned.write('x');
				fail("a closed sender must refuse");
			} catch (IOException e) {
				assertTrue(e.getCause() instanceof RemoteException);
			}
			assertEquals(Arrays.asList("link-s2|ab", "link-s2|cd", "link-s2|end", "link-s2|z"), next(4));
		} finally {
			sender.disconnect();
			ServerManager.shutdown("link-s2");
		}
	}

	@Test(timeout = 30000)
	public void nextLinkOnTheListeningSocketAndNoBindAfterShutdown() throws Exception {
		// Runs the same scenario for two configs on ports 47108 and 47109; the server runs on a
		// plain thread so join shows whether its loop ended.
		for (int i = 0; i < 2; i++) {
			final String link = i == 0 ? "link-s3" : "link-ss2";
			final Server server = ServerManager.getServer(link);
			Thread run = new Thread(server);
			run.start();
			Thread.sleep(300); // no client for longer than the accept timeout
			// When the log reports this link's failed receive, shutdown is called at that moment,
			// racing the end of the link; afterwards the server must not go back to listening.
			CapturingAppender hook = new CapturingAppender() {
				@Override
				protected void append(LoggingEvent event) {
					// the link ends just as shutdown runs
					if (String.valueOf(event.getMessage()).contains(link + "] receive data failed"))
						server.shutdown();
				}
			};
			try {
				Socket a = null;
				// Retries until the server thread listens.
				while (a == null) {
					try {
						a = new Socket("127.0.0.1", 47108 + i);
					} catch (IOException notYet) {
						Thread.sleep(20);
					}
				}
				// Each packet is a 4-digit length then the body: "0001a" carries "a".
				a.getOutputStream().write("0001a".getBytes());
				assertEquals(link + "|a", next());
				Socket b = new Socket("127.0.0.1", 47108 + i); // waits while a is served
				b.getOutputStream().write("0001b".getBytes());
				a.close();
				assertEquals(link + "|b", next());
				// The hook is attached only now so that closing a does not trigger shutdown.
				Logger.getRootLogger().addAppender(hook);
				b.close();
				run.join(5000);
				// A thread still alive after 5 s means the server returned to accepting instead of
				// stopping.
				assertFalse(link + " listens again", run.isAlive());
				new ServerSocket(47108 + i).close();
			} finally {
				// Removing the appender in finally keeps it from firing during later tests.
				Logger.getRootLogger().removeAppender(hook);
				server.shutdown();
			}
		}
	}

	@Test(timeout = 30000)
	public void serverClientRebindsOnceAtATime() throws Exception {
		ServerManager.start("link-ss2");
		outsider(47109).close();
		Sender client = SenderManager.getSender("link-ssc2");
		CapturingAppender log = CapturingAppender.attach(Logger.getRootLogger());
		try {
			try {
				// 10000 bytes need 5 length digits but packLenLen is 4, so send refuses with
				// IllegalArgumentException.
				client.send(new byte[10000]);
				fail("10000 bytes do not fit packLenLen 4");
			} catch (IllegalArgumentException expected) {
			}
			client.send("up".getBytes());
			assertEquals("link-ss2|up", next());
			ServerManager.shutdown("link-ss2");
			// The client logs the broken read once the server is gone; the count is then taken
			// after a further 200 ms.
			await("the broken link", () -> log.contains("link-ssc2] receive data failed"));
			Thread.sleep(200);
			int failed = failures(log);
			Thread.sleep(500); // rebindingTime 100: tries to bind while the server is down are quiet
			// The count must not grow over 500 ms: bind attempts every 100 ms while the server is
			// down log no further receive failures.
			assertEquals(failed, failures(log));
			ServerManager.start("link-ss2");
			for (int i = 0; i < 5; i++)
				client.send(("m" + i).getBytes());
			// Five quick sends after the restart must each arrive once.
			assertEquals(Arrays.asList("link-ss2|m0", "link-ss2|m1", "link-ss2|m2", "link-ss2|m3", "link-ss2|m4"), next(5));
		} finally {
			Logger.getRootLogger().removeAppender(log);
			client.disconnect();
			ServerManager.shutdown("link-ss2");
		}
	}

	@Test(timeout = 30000)
	public void serverClientStartedBeforeItsServerBindsOnceItIsUp() throws Exception {
		// The client is built while nothing listens on 47109, and must still bind once the server
		// comes up.
		Sender client = SenderManager.getSender("link-ssc2"); // nothing listens on 47109 yet
		try {
			ServerManager.start("link-ss2");
			final Sender server = (Sender) ServerManager.getServer("link-ss2");
			await("a bound client", () -> {
				try {
					// Throws while no client is bound, which returns false so await retries.
					server.send("down".getBytes());
					return true;
				} catch (Exception notBound) {
					return false;
				}
			});
			assertEquals("link-ssc2|down", next());
		} finally {
			client.disconnect();
			ServerManager.shutdown("link-ss2");
		}
	}

	private static int failures(CapturingAppender log) {
		int n = 0;
		// Holds the appender's monitor while walking its events, since logging threads may append
		// at the same time.
		synchronized (log) {
			for (LoggingEvent event : log.events)
				if (String.valueOf(event.getMessage()).contains("link-ssc2] receive data failed"))
					n++;
		}
		return n;
	}
}
