package com.ralvenor.connection.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.exception.RemoteException;
import com.ralvenor.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HttpClient against a loopback HttpServer: /echo replies "X-Id header|body", /slow waits 2 s.
 */
public class HttpClientTest {
	private static final String URL = "http://127.0.0.1:47310/";
	private HttpServer server;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47310), 0);
		// A single handler serves every path: it reads the whole body, stalls on /slow, and
		// answers "X-Id value|body".
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = StreamUtil.readAll(ex.getRequestBody(), -1);
				if (ex.getRequestURI().getPath().equals("/slow")) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					}
				}
				// For the first test this gives "42|abcd".
				byte[] reply = (ex.getRequestHeaders().getFirst("X-Id") + "|" + new String(body)).getBytes();
				// Declares the exact reply length, so the client gets a fixed-length body.
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test(timeout = 10000)
	public void postsAllSendsAsOneBodyWithHeaders() throws Exception {
		HttpClient client = new HttpClient(URL + "echo", "3000");
		client.addRequestProperty("X-Id", "42");
		try {
			client.connect();
			client.send("ab".getBytes());
			client.send("cd".getBytes());
			// Both sends were joined into a single request body: "ab" plus "cd".
			assertEquals("42|abcd", new String(client.getRcvData()));
		} finally {
			client.disconnect();
		}
	}

	@Test(timeout = 10000)
	public void replySlowerThanTimeoutFails() throws Exception {
		HttpClient client = new HttpClient(URL + "slow", "300");
		long start = System.currentTimeMillis();
		try {
			client.connect();
			client.send("x".getBytes());
			client.getRcvData();
			fail("reply came after the timeout");
		} catch (RemoteException e) {
			assertTrue(e.toString().contains("[S05] RECEIVE DATA FAIL"));
			// Failing in under 1500 ms shows the 300 ms timeout ended the wait, not the 2 s reply.
			assertTrue(System.currentTimeMillis() - start < 1500);
		} finally {
			client.disconnect();
		}
	}

	@Test(timeout = 10000)
	public void sendBeforeConnectFails() {
		try {
			// Built with a null timeout and never connected.
			new HttpClient(URL + "echo", null).send("x".getBytes());
			fail("not connected");
		} catch (RemoteException e) {
			assertTrue(e.toString().contains("[S05] HttpClient not connect."));
		}
	}
}
