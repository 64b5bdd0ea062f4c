/*
 * Drives ServiceClient for each configured service id against a loopback peer. The peers are a JDK
 * HttpServer echoing the body, a SocketServer echoing frames, a bare ServerSocket reading a
 * one-way message, and Jetty hosting HessianServlet. send builds the client from the id, sends a
 * TextRequest whose message is its text, and reads the Response, which the Text bean fills through
 * parse. Because each peer returns the request bytes unchanged, a round trip passes only if
 * decoding the reply undoes the client's own encoding. The fixed ports must match those the
 * service ids point to.
 */
package com.ralvenor.connection.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.connection.server.AbstractProcessAction;
import com.ralvenor.connection.server.SocketServer;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.connection.services.client.ServiceClient;
import com.ralvenor.connection.services.hessian.server.HessianServlet;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * Each ServiceClient kind from test-services.xml against a loopback peer that echoes the encoded
 * request, so the Response decodes back to the text sent.
 */
public class ServiceClientTest {
	/** A request of plain text. */
	static class TextRequest extends Request {
		/**
		 * Returned unchanged as the whole message by toMessage.
		 */
		private final String text;

		TextRequest(String text) {
			this.text = text;
		}

		protected String toMessage() {
			return text;
		}
	}

	/** The configured Response bean: keeps the text read. */
	public static class Text extends Response {
		String text;

		/**
		 * Keeps the decoded message as is, so send can compare it with the text sent.
		 */
		protected void parse(String message) {
			text = message;
		}
	}

	/** Hessian home-class: echoes the bytes; HessianServlet hands it the servlet config. */
	public static class Echo implements Service, com.caucho.services.server.Service {
		/**
		 * Volatile because init runs on a Jetty thread while the test thread reads the field
		 * afterward.
		 */
		static volatile ServletConfig config;

		public byte[] service(byte[] data) {
			return data;
		}

		public void init(ServletConfig config) {
			Echo.config = config;
		}

		public void destroy() {
		}
	}

	/** SocketServer action: echoes the bytes. */
	public static class EchoAction extends AbstractProcessAction<EchoAction> {
		public byte[] service(byte[] msg) {
			return msg;
		}

		public EchoAction newInstance() {
			// Returns the same instance for every connection; it holds no state.
			return this;
		}
	}

	private static String gunzip(byte[] data) throws Exception {
		// Unzips the bytes and decodes them as UTF-8 text, undoing the gzip layer the clients
		// apply.
		return new String(StreamUtil.readAll(new GZIPInputStream(new ByteArrayInputStream(data)), -1), "UTF-8");
	}

	private static String send(String id, String text) throws RemoteException {
		ServiceClient client = ServiceClient.getInstance(new ServiceID(id));
		client.sendMessgae(new TextRequest(text));
		Response response = client.getResponse();
		// A send-only client gives a null Response, passed on as null.
		return response == null ? null : ((Text) response).text;
	}

	private static HttpServer http(final byte[][] body) throws Exception {
		// The handler copies each request body into body[0] so the test can inspect exactly what
		// went over the wire.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47300), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				body[0] = StreamUtil.readAll(ex.getRequestBody(), -1);
				// Path /bad answers "%%", which is not valid Base64, to force a decoding failure;
				// every other path echoes the request.
				byte[] reply = ex.getRequestURI().getPath().equals("/bad") ? "%%".getBytes() : body[0];
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@Test(timeout = 20000)
	public void httpClientSendsZippedBase64AndDecodesReply() throws Exception {
		byte[][] body = new byte[1][];
		HttpServer server = http(body);
		try {
			// long enough that neither the reply nor its gzip comes in one read
			StringBuilder text = new StringBuilder("héllo");
			// The fixed seed makes the text the same on every run. The leading é checks that a
			// non-ASCII character survives the encoding.
			Random random = new Random(1);
			while (text.length() < 20000)
				text.append((char) ('a' + random.nextInt(26)));
			assertEquals(text.toString(), send("svc-http", text.toString()));
			// The wire body must be Base64 of gzip of the UTF-8 text.
			assertEquals(text.toString(), gunzip(Base64.getDecoder().decode(body[0])));
		} finally {
			server.stop(0);
		}
	}

	@Test(timeout = 20000)
	public void undecodableHttpReplyIsWrappedAsS05() throws Exception {
		HttpServer server = http(new byte[1][]);
		try {
			send("svc-http-bad", "x");
			fail("reply is not Base64");
		} catch (RemoteException e) {
			// A reply that cannot be decoded surfaces as a RemoteException tagged S05, with the
			// underlying BaseException kept as its cause.
			assertTrue(e.toString().contains("[S05] HTTP CONNECT FAIL"));
			assertTrue(e.getCause() instanceof BaseException);
		} finally {
			server.stop(0);
		}
	}

	@Test(timeout = 20000)
	public void socketClientSendsFramedBase64() throws Exception {
		SocketServer server = new SocketServer();
		server.setServerName("svc");
		server.setPort(47301);
		server.setPackLenLen(4);
		server.setProcessAction(new EchoAction());
		WorkManager.getInstance().startWork(server);
		try {
			// Up to 51 tries 100 ms apart while the server thread starts listening.
			for (int i = 0;; i++) {
				try {
					assertEquals("ping", send("svc-socket", "ping"));
					break;
				} catch (RemoteException e) {
					if (i == 50)
						throw e;
					Thread.sleep(100);
				}
			}
		} finally {
			server.shutdown();
		}
	}

	@Test(timeout = 20000)
	public void longSocketClientSendsOnePacketAndCloses() throws Exception {
		// The connection waits in the backlog and is accepted only after send returns, so the
		// client must not wait for any reply.
		ServerSocket server = new ServerSocket(47302, 5, java.net.InetAddress.getByName("127.0.0.1"));
		try {
			// send-only: no reply
			assertEquals(null, send("svc-lsocket", "one"));
			Socket s = server.accept();
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			// The payload gunzips straight to the text, so this client sends no Base64 layer.
			assertEquals("one", gunzip(StreamUtil.toByteArray(in, -1, 4)));
			// the link is closed after the message
			assertEquals(-1, in.read());
			s.close();
		} finally {
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void hessianCallThroughHessianServlet() throws Exception {
		Server jetty = new Server(new InetSocketAddress("127.0.0.1", 47303));
		ServletContextHandler context = new ServletContextHandler();
		// HessianServlet is expected to create Echo and call its init with the servlet config,
		// which the assertion below checks.
		context.addServlet(new ServletHolder(new HessianServlet()), "/echo");
		jetty.setHandler(context);
		jetty.start();
		try {
			assertEquals("hi", send("svc-hessian", "hi"));
			assertTrue(Echo.config != null);
			try {
				send("svc-hessian-badpass", "hi");
				fail("wrong password");
			} catch (RemoteException e) {
				// A rejected password comes back as a RemoteException tagged S05 with HESSIAN
				// REMOTE FAIL.
				assertTrue(e.toString().contains("[S05] HESSIAN REMOTE FAIL"));
			}
		} finally {
			jetty.stop();
		}
	}
}
