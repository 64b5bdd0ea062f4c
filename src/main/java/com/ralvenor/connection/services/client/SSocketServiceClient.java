/*
 * Sends a Request over a socket and reads one reply per connection. init only keeps the Factory;
 * sendMessgae reads the flags and encodings from it on every call, connects, sends, reads the
 * reply bytes and builds a new Response for them, then disconnects in all cases. getResponse
 * returns the Response of the last successful call.
 */
package com.ralvenor.connection.services.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.SSocketClient;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;

public class SSocketServiceClient extends ServiceClient {
	/**
	 * Stays null until a call succeeds; a failed call leaves the previous value in place.
	 */
	private Response response;
	private Factory factory;

	@Override
	public void init(Factory factory) {
		this.factory = factory;
	}

	@Override
	public void sendMessgae(Request bean) throws RemoteException {
		SendAndReceiveImpl con = null;
		try {
			boolean zipped = factory.getBoolean("zipped");
			boolean base64 = factory.getBoolean("base64");
			bean.useBase64(base64);
			bean.useZipped(zipped);
			String sendEncoding = factory.getString("send.encoding", "UTF-8");
			String rcvEncoding = factory.getString("rcv.encoding", "UTF-8");
			con = new SSocketClient();
			// The socket client must be configured from the Factory before connect.
			con.init(factory);
			con.connect();
			con.send(bean.toByteArray(sendEncoding));
			byte[] rcv = con.getRcvData();
			LogFactory.getLog().info("RECEIVE MESSAGE:" + new String(rcv));
			// A new Response per call, given the same flags as the Request so the reply is decoded
			// the way the request was encoded.
			response = factory.getBean(Response.class);
			response.useBase64(base64);
			response.useZipped(zipped);
			response.encape(rcv, rcvEncoding);
		} catch (RemoteException e) {
			throw e;
		} catch (BaseException e) {
			throw new RemoteException("S05", "SOCKET CONNECT FAIL", e);
		} finally {
			// Closes the connection on success and on failure alike, as long as it was created.
			if (con != null)
				con.disconnect();
		}
	}

	@Override
	public Response getResponse() {
		return response;
	}

}
