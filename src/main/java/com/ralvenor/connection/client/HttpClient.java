/*
 * Sends one HTTP POST per connection cycle. connect() opens the connection and its output stream,
 * send() writes into the body, getRcvData() closes the body, which sends the request, and reads
 * the reply. disconnect() resets everything so the next connect() starts a new request. isOpen
 * gates every call, and init and connect do nothing while it is set.
 */
package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client over HTTP: connect() opens a POST to the URL, every send() adds to the request body, and
 * getRcvData() sends the request and reads the reply body (at most getMaxDataSize() bytes). HTTP
 * has no length framing, so packLenLen is not used. The connection is opened through
 * URL.openConnection(), so the HttpsURLConnection defaults set by HttpSSLClient apply to https.
 */
public class HttpClient extends SendAndReceiveImpl {
	/** Default connect and read timeout, 60*1000 = 60000 ms. */
	private static final int DEFAULT_TIMEOUT = 60 * 1000;

	private String url;
	/**
	 * Used for both connect and read timeouts, so a slow reply waits up to this long for each
	 * read.
	 */
	private int timeOut = DEFAULT_TIMEOUT;
	/** Request headers, kept until connect(); a name may be added more than once. */
	private final List<String[]> properties = new ArrayList<String[]>();
	private HttpURLConnection con;
	private OutputStream out;
	private InputStream in;
	private boolean isOpen = false;

	public HttpClient() {
	}

	/**
	 * @param url
	 *            http or https address
	 * @param timeOut
	 *            connect and read timeout in ms; null or empty means 60000
	 */
	public HttpClient(String url, String timeOut) {
		this.url = url;
		setTimeOut(timeOut);
	}

	private void setTimeOut(String timeOut) {
		// A non-numeric value such as "60s" throws NumberFormatException out of the constructor or
		// init.
		if (timeOut != null && timeOut.trim().length() > 0)
			this.timeOut = Integer.parseInt(timeOut.trim(), 10);
	}

	/**
	 * Reads "address" (the URL) and "timeout" (ms, default 60000). Ignored once connected.
	 */
	public void init(Factory factory) {
		// Keeps a live request from being pointed at a new URL halfway through.
		if (isOpen)
			return;
		this.url = factory.getString("address", null);
		setTimeOut(factory.getString("timeout", null));
	}

	protected String getURL() {
		return url;
	}

	/**
	 * Adds a request header, sent with the next connect().
	 */
	public void addRequestProperty(String key, String value) {
		properties.add(new String[] { key, value });
	}

	public synchronized void connect() throws RemoteException {
		// A second connect() while open keeps the current request, including any body already
		// sent.
		if (isOpen)
			return;
		try {
			// A malformed URL throws MalformedURLException, an IOException, and ends in "CONNECT
			// FAIL"; a non-HTTP scheme such as file: gives another connection type and fails the
			// cast below.
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeOut);
			con.setReadTimeout(timeOut);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setUseCaches(false);
			// Headers are applied only here, so one added after connect() goes out with the next
			// connection.
			for (String[] property : properties)
				con.addRequestProperty(property[0], property[1]);
			con.connect();
			// The body is kept until getRcvData(), so several send() calls make one request.
			out = con.getOutputStream();
			isOpen = true;
		} catch (IOException e) {
			// Clears the half-built connection so a later connect() starts from nothing.
			disconnect();
			throw new RemoteException("S05", "CONNECT FAIL", e);
		} catch (ClassCastException e) {
			disconnect();
			throw new RemoteException("S05", "NOT A HTTP URL [" + url + "]", e);
		}
	}

	public void send(byte[] data) throws RemoteException {
		if (!isOpen)
			throw new RemoteException("S05", "HttpClient not connect.");
		try {
			// The whole packet is logged, decoded in the platform's default charset.
			LogFactory.getLog().info(new StringBuilder(toString()).append("发送[").append(new String(data)).append("]").toString());
			out.write(data, 0, data.length);
		} catch (IOException e) {
			throw new RemoteException("S05", "SEND DATA FAIL", e);
		}
	}

	/**
	 * Sends the request and returns the reply body; a reply status of 400 or above fails.
	 */
	public byte[] getRcvData() throws RemoteException {
		if (!isOpen)
			throw new RemoteException("S05", "HttpClient not connect.");
		try {
			// Closing the output ends the body; getInputStream then sends the request and, for a
			// status of 400 or above, throws IOException, which becomes "RECEIVE DATA FAIL".
			out.close();
			in = con.getInputStream();
			byte[] rcvData = StreamUtil.readAll(in, getMaxDataSize());
			LogFactory.getLog().info(new StringBuilder(toString()).append("接收到数据,len=[").append(rcvData.length)
					.append("];content=[").append(new String(rcvData)).append("]").toString());
			return rcvData;
		} catch (IOException e) {
			throw new RemoteException("S05", "RECEIVE DATA FAIL", e);
		}
	}

	public void disconnect() {
		// Cleared first so init and connect work again even if closing a stream fails.
		isOpen = false;
		StreamUtil.close(in);
		StreamUtil.close(out);
		if (con != null)
			con.disconnect();
		in = null;
		out = null;
		con = null;
	}

	@Override
	public String toString() {
		return "HttpClient[" + url + "]";
	}
}
