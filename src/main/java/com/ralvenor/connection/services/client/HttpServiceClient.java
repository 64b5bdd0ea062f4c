/*
 * Sends a Request over plain HTTP or HTTPS and turns the reply into a Response. init reads the
 * flags, encodings, address and timeout, and builds the single Response reused by every call. Each
 * sendMessgae opens its own connection, serialises the Request, sends it, reads the reply into the
 * shared Response and always disconnects, even on failure.
 */
package com.ralvenor.connection.services.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.HttpClient;
import com.ralvenor.connection.client.HttpSSLClient;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;

public class HttpServiceClient extends ServiceClient {
	private Response response;
	private boolean zipped;
	private boolean base64;
	private String sendEncoding;
	private String rcvEncoding;
	/**
	 * Kept as the configured text and handed unchanged to the connection classes.
	 */
	private String timeout;
	private String address;

	@Override
	public void init(Factory factory) {
		this.zipped = factory.getBoolean("zipped");
		this.base64 = factory.getBoolean("base64");
		this.sendEncoding = factory.getString("send.encoding", "UTF-8");
		this.rcvEncoding = factory.getString("rcv.encoding", "UTF-8");
		this.address = factory.getString("address");
		this.timeout = factory.getString("timeout");
		this.response = factory.getBean(Response.class);
		this.response.useBase64(this.base64);
		this.response.useZipped(this.zipped);
	}

	@Override
	public void sendMessgae(Request bean) throws RemoteException {
		SendAndReceiveImpl con = null;
		try {
			bean.useBase64(base64);
			bean.useZipped(zipped);
			if (this.address.toLowerCase().startsWith("https://")) {
				con = new HttpSSLClient(address, timeout);
			} else {
				con = new HttpClient(address, timeout);
			}
			// The connection must be opened before send, and the reply is read only after send
			// returns.
			con.connect();
			byte[] send = bean.toByteArray(sendEncoding);
			con.send(send);
			byte[] rcv = con.getRcvData();
			LogFactory.getLog().info("RECEIVE MESSAGE:" + new String(rcv));
			response.encape(rcv, rcvEncoding);
		} catch (RemoteException e) {
			throw e;
		} catch (BaseException e) {
			throw new RemoteException("S05", "HTTP CONNECT FAIL", e);
		} finally {
			// con is still null if a constructor failed, and then there is nothing to close.
			if (con != null)
				con.disconnect();
		}
	}

	@Override
	public Response getResponse() {
		return response;
	}
}
