/*
 * Runs each observer against a loopback server that is started before and stopped after every
 * test, then checks the result and the recorded requests. The handler always sends status 200, so
 * success depends only on the body text. maxFailCount bounds the number of attempts.
 */
package com.ralvenor.tools.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.observer.impl.HttpObserver;
import com.ralvenor.tools.observer.impl.HttpSessionObserver;
import com.ralvenor.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HttpObserver and HttpSessionObserver against a loopback HttpServer: /ok replies "200", /no
 * replies "500"; every request is recorded as "cookie|body".
 */
public class HttpObserverTest {
	private static final String URL = "http://127.0.0.1:47311/";
	/**
	 * Copy-on-write list, because the handler adds to it on the server's thread while the test
	 * reads it.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47311), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = StreamUtil.readAll(ex.getRequestBody(), -1);
				requests.add(ex.getRequestHeaders().getFirst("Cookie") + "|" + new String(body));
				byte[] reply = (ex.getRequestURI().getPath().equals("/ok") ? "200" : "500").getBytes();
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// A zero delay frees the fixed port at once for the next test's server.
		server.stop(0);
	}

	@Test(timeout = 10000)
	public void reply200IsSuccessAtFirstTry() {
		assertTrue(new HttpObserver(URL + "ok", 3000).notice(3, "event".getBytes()));
		// Success on the first reply means exactly one request. With no Cookie header, getFirst
		// returns null, which is recorded as "null".
		assertEquals("[null|event]", requests.toString());
	}

	@Test(timeout = 10000)
	public void otherReplyFailsAfterEveryTry() {
		assertFalse(new HttpObserver(URL + "no", 3000).notice(2, "event".getBytes()));
		// maxFailCount 2 allows two attempts, each answered "500", before the observer gives up.
		assertEquals(2, requests.size());
	}

	@Test(timeout = 10000)
	public void sessionObserverSendsSessionCookie() {
		HttpSessionObserver observer = new HttpSessionObserver(URL + "ok", 3000);
		SessionInfo session = new SessionInfo("JSESSIONID", 6);
		session.setSessionId("abc");
		observer.setSessionInfo(session);
		assertTrue(observer.notice(1, "event".getBytes()));
		// The id "abc" is padded with zeros to the length 6 given to SessionInfo, which gives
		// 000abc, and it is sent as name=value.
		assertEquals("[JSESSIONID=000abc|event]", requests.toString());
	}
}
