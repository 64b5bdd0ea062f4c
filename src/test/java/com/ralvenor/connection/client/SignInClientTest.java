/*
 * Sends "abc" through a SignInClient subclass configured from the "signed" item and reads the
 * packet at a loopback ServerSocket on 47322. Signed.doSignIn returns a 3DES crypt with a fixed
 * key, or null to stand for a refused sign-in. One test decrypts the received packet with the same
 * key and expects "abc"; the other expects the send to fail with RemoteException.
 */
package com.ralvenor.connection.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.util.StreamUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * SignInClient over the LSocketClient of test-services.xml ("signed") to a loopback ServerSocket.
 */
public class SignInClientTest {
	/**
	 * The client and the decrypting test share this key, so decryption matches encryption.
	 */
	private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();

	/** Signs in with a fixed 3DES key, or fails when refused. */
	static class Signed extends SignInClient {
		private final boolean refused;

		Signed(boolean refused) {
			this.refused = refused;
		}

		protected Crypt doSignIn() {
			// A null crypt is the refusal; the second test expects send to fail with
			// RemoteException when it gets one.
			if (refused)
				return null;
			ThreeDesCrypt crypt = new ThreeDesCrypt();
			try {
				crypt.setDeskey(KEY);
			} catch (Exception e) {
				// setDeskey declares a checked exception, which doSignIn cannot throw.
				throw new IllegalStateException(e);
			}
			return crypt;
		}

		/**
		 * These tests never read a reply, so none is returned.
		 */
		public byte[] getRcvData() {
			return null;
		}
	}

	/** Sends "abc" through a new client and returns what the peer reads, null for nothing. */
	private static byte[] sendAbc(boolean refused) throws Exception {
		// The backlog of 5 holds the client's connection, since accept is only called after the
		// send has finished.
		ServerSocket server = new ServerSocket(47322, 5, InetAddress.getByName("127.0.0.1"));
		try {
			Signed client = new Signed(refused);
			client.init(SystemConfigFactory.getItemFactory(SignInClient.class.getName(), "signed"));
			try {
				client.send("abc".getBytes());
			} finally {
				client.disconnect();
			}
			// Picks up the connection queued during the send; after a refused sign-in the send has
			// already thrown and this line is never reached.
			Socket s = server.accept();
			s.setSoTimeout(5000);
			InputStream in = s.getInputStream();
			// the first of the 4 length digits shows whether anything came
			byte[] packet = in.read() < 0 ? null : StreamUtil.toByteArray(in, -1, 3);
			s.close();
			return packet;
		} finally {
			server.close();
		}
	}

	@Test(timeout = 20000)
	public void sendSignsInAndEncrypts() throws Exception {
		ThreeDesCrypt crypt = new ThreeDesCrypt();
		crypt.setDeskey(KEY);
		// Decrypting with the shared key must give back the plain "abc".
		assertEquals("abc", new String(crypt.decrypt(sendAbc(false))));
	}

	@Test(timeout = 20000)
	public void refusedSignInFailsTheSend() throws Exception {
		try {
			sendAbc(true);
			fail("a refused sign-in must fail the send");
		} catch (RemoteException expected) {
		}
	}
}
