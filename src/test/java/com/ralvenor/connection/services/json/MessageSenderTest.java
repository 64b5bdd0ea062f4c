/*
 * Starts, once for the whole class, an HTTP peer and a framed SocketServer peer that both reply
 * through answer. Tests then send MsgBody messages with MessageSender set up with different
 * crypts. One RSA key pair serves every role, so the peer can decrypt and verify what the sender
 * produced and reply under the sign-in key it parsed. The cases cover encryption on and off, an
 * encoding that is not ASCII-compatible, many fields, a missing decrypt crypt, and a reply checked
 * against a different key.
 */
package com.ralvenor.connection.services.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.ralvenor.connection.server.AbstractProcessAction;
import com.ralvenor.connection.server.SocketServer;
import com.ralvenor.connection.services.json.impl.MessageBuilderImpl;
import com.ralvenor.connection.services.json.impl.MessageParserImpl;
import com.ralvenor.exception.BaseException;
import com.ralvenor.secret.crypt.RSACrypt;
import com.ralvenor.secret.util.KeyGen;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyPair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MessageSender against loopback peers that read the message with MessageParserImpl and answer
 * "re:" + text with MessageBuilderImpl, under the sign-in key of the request when it has one (in
 * UTF-16 on an HTTP path ending in 16, else UTF-8).
 */
public class MessageSenderTest {
	private static final String HTTP = "http://127.0.0.1:47320/msg|5000";
	private static RSACrypt rsa;
	private static HttpServer http;
	private static SocketServer socket;

	static RSACrypt rsa(KeyPair pair) {
		// Wraps both halves of the pair in one RSACrypt, used below for encryption, decryption,
		// signing and verifying alike.
		return new RSACrypt(null, pair.getPrivate(), pair.getPublic());
	}

	/**
	 * Parses the request in the given encoding with the shared key and builds a reply whose text
	 * is "re:" plus the request text. The reply is signed with the sign-in key taken from the
	 * request and returned as bytes in the same encoding.
	 */
	static byte[] answer(byte[] request, String encoding) throws Exception {
		MessageParserImpl parser = new MessageParserImpl(rsa, rsa);
		MsgBody body = parser.parse(new String(request, encoding), encoding);
		MsgBody reply = new MsgBody();
		reply.putString("text", "re:" + body.getString("text"));
		MessageBuilderImpl builder = new MessageBuilderImpl(rsa, rsa);
		// Copying the parsed sign key ties the reply to the request, so a sender verifying with
		// another key rejects it.
		builder.setSignInKey(parser.getSignKey());
		return builder.build(reply, encoding).getBytes(encoding);
	}

	public static class Answer extends AbstractProcessAction<Answer> {
		public byte[] service(byte[] msg) throws BaseException {
			try {
				return answer(msg, "UTF-8");
			} catch (Exception e) {
				// Any failure is wrapped in a BaseException, the only checked exception service
				// declares.
				throw new BaseException("S99", "test peer", e);
			}
		}

		public Answer newInstance() {
			return this;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// A fresh 1024-bit pair each run, shared by both peers and every sender.
		rsa = rsa(KeyGen.genRSA(null, 1024));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 47320), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					byte[] reply = answer(StreamUtil.readAll(ex.getRequestBody(), -1),
							ex.getRequestURI().getPath().endsWith("16") ? "UTF-16" : "UTF-8");
					ex.sendResponseHeaders(200, reply.length);
					ex.getResponseBody().write(reply);
				} catch (Exception e) {
					// Any failure answers status 500, and -1 tells HttpExchange to send no body.
					ex.sendResponseHeaders(500, -1);
				}
				ex.close();
			}
		});
		http.start();
		socket = new SocketServer();
		socket.setServerName("msg");
		socket.setPort(47321);
		socket.setPackLenLen(4);
		socket.setProcessAction(new Answer());
		WorkManager.getInstance().startWork(socket);
	}

	@AfterClass
	public static void stop() {
		http.stop(0);
		socket.shutdown();
	}

	private static MessageSender sender(RSACrypt encrypt, RSACrypt decrypt, RSACrypt verify) {
		MessageSender sender = new MessageSender();
		sender.setEncoding("UTF-8");
		sender.setEncrypt(encrypt);
		sender.setDecrypt(decrypt);
		// Signing always uses the shared key; only the verify crypt differs between tests.
		sender.setSignDigest(rsa);
		sender.setVerifyDigest(verify);
		return sender;
	}

	private static MsgBody text(String text) {
		MsgBody body = new MsgBody();
		body.putString("text", text);
		return body;
	}

	@Test(timeout = 20000)
	public void encryptedRoundTripOverHttp() throws Exception {
		// The é checks that a non-ASCII character survives the encrypted round trip.
		assertEquals("re:hé", sender(rsa, rsa, rsa).sendMessage(HTTP, text("hé")).getString("text"));
		// the reply is read in the configured encoding, here one that is not ASCII-compatible
		MessageSender utf16 = sender(rsa, rsa, rsa);
		utf16.setEncoding("UTF-16");
		assertEquals("re:hé", utf16.sendMessage("http://127.0.0.1:47320/msg16|5000", text("hé")).getString("text"));
	}

	/** A 40-field body in an ordered map: its key order is not that of the parsed copy. */
	@Test(timeout = 20000)
	public void bodyOfManyFieldsVerifies() throws Exception {
		// The true flag makes the JSONObject keep insertion order, so "text" comes last here while
		// the parsed copy orders its keys differently. The signature must verify regardless.
		MsgBody body = new MsgBody(new JSONObject(true));
		for (int i = 1; i < 40; i++)
			body.putString("text" + i, "v" + i);
		body.putString("text", "x");
		assertEquals("re:x", sender(rsa, rsa, rsa).sendMessage(HTTP, body).getString("text"));
	}

	@Test(timeout = 20000)
	public void plainRoundTripOverSocket() throws Exception {
		String address = "socket://127.0.0.1|47321|5000|4|-1";
		// Up to 51 tries 100 ms apart until the socket server listens.
		for (int i = 0;; i++) {
			try {
				// Null encrypt and decrypt crypts send and read plain text; the reply is still
				// verified with the shared key.
				assertEquals("re:x", sender(null, null, rsa).sendMessage(address, text("x")).getString("text"));
				return;
			} catch (BaseException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@Test(timeout = 20000)
	public void encryptedReplyWithoutDecryptIsS02() throws Exception {
		try {
			// The peer's reply is encrypted, and with no decrypt crypt the sender is expected to
			// throw an error tagged S02.
			sender(rsa, null, rsa).sendMessage(HTTP, text("x"));
			fail("no decrypt crypt");
		} catch (BaseException e) {
			assertTrue(e.toString().contains("[S02]"));
		}
	}

	@Test(timeout = 20000)
	public void replySignedByAnotherKeyGivesNull() throws Exception {
		// A reply whose signature does not verify gives null rather than an exception.
		assertNull(sender(rsa, rsa, rsa(KeyGen.genRSA(null, 1024))).sendMessage(HTTP, text("x")));
	}
}
