package com.ralvenor.connection.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.util.StreamUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpSSLClient against a loopback HttpsServer whose self-signed key keytool makes for the test.
 */
public class HttpSSLClientTest {
	private static final String URL = "https://127.0.0.1:47311/echo";
	private static final char[] PASS = "changeit".toCharArray();
	private static HttpsServer server;
	private static KeyStore keyStore;

	@BeforeClass
	public static void start() throws Exception {
		File file = new File("target/https-test.jks");
		// keytool refuses to add an alias that already exists, so an old store from an earlier run
		// is removed first.
		file.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-keystore", file.getPath(), "-storepass", "changeit", "-keypass",
				"changeit", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-storetype", "JKS").inheritIO().start();
		// A nonzero exit means no usable key store, so setup stops here.
		assertEquals(0, keytool.waitFor());
		keyStore = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(file);
		keyStore.load(in, PASS);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASS);
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are needed on the server side; null trust managers and random take the
		// defaults.
		context.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 47311), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] reply = ("secure:" + new String(StreamUtil.readAll(ex.getRequestBody(), -1))).getBytes();
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Connects, sends "hi", returns the reply, and always disconnects, even when a step throws.
	 */
	private static String post(HttpSSLClient client) throws RemoteException {
		try {
			client.connect();
			client.send("hi".getBytes());
			return new String(client.getRcvData());
		} finally {
			client.disconnect();
		}
	}

	@Test(timeout = 20000)
	public void trustedServerAnswersAndUntrustedIsRefused() throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trust is built from the same keystore the server presents, so its self-signed
		// certificate is accepted.
		tmf.init(keyStore);
		// Accepts only the loopback address as host name.
		HostnameVerifier loopback = new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				return "127.0.0.1".equals(host);
			}
		};
		// The first manager the factory gives is cast to X509TrustManager to fit the client's
		// constructor.
		X509TrustManager[] trust = { (X509TrustManager) tmf.getTrustManagers()[0] };
		assertEquals("secure:hi", post(new HttpSSLClient(URL, "5000", trust, loopback)));
		// the platform trust managers do not know the self-signed key
		try {
			post(new HttpSSLClient(URL, "5000"));
			fail("an untrusted server must be refused");
		} catch (RemoteException expected) {
		}
	}

	/** A node with no trust manager or verifier beans: the platform's trust store and verifier. */
	@Test(timeout = 20000)
	public void nodeWithoutBeansUsesPlatformDefaults() throws Exception {
		// The property has to be set before the client is built, and is cleared in finally so
		// other tests keep the default trust store.
		System.setProperty("javax.net.ssl.trustStore", "target/https-test.jks");
		try {
			HttpSSLClient client = new HttpSSLClient();
			// The client takes its settings from the HttpSSLClient system config node.
			client.init(SystemConfigFactory.getSystemFactory(HttpSSLClient.class));
			assertEquals("secure:hi", post(client));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
		}
	}
}
