/*
 * Sends a Request one way over a socket link that is opened and closed for each message. init only
 * stores the Factory; every sendMessgae reads the zip, base64 and send-encoding settings from it
 * anew. No reply is read, so getResponse always gives null.
 */
package com.ralvenor.connection.services.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.client.LSocketClient;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.RemoteException;

public class LSocketServiceClient extends ServiceClient {
	private Factory factory;

	@Override
	public void init(Factory factory) {
		this.factory = factory;
	}

	@Override
	public void sendMessgae(Request bean) throws RemoteException {
		// Settings come from the Factory on each call rather than being cached in fields.
		try {
			boolean zipped = factory.getBoolean("zipped");
			boolean base64 = factory.getBoolean("base64");
			bean.useBase64(base64);
			bean.useZipped(zipped);
			String sendEncoding = factory.getString("send.encoding", "UTF-8");
			LSocketClient client = new LSocketClient();
			// The client takes its own connection settings from the same Factory.
			client.init(factory);
			try {
				client.send(bean.toByteArray(sendEncoding));
			} finally {
				// A new link per message: close it, or the single-client LSocketServer never reads the next one.
				client.disconnect();
			}
		} catch (RemoteException e) {
			throw e;
		} catch (BaseException e) {
			// Only non-remote BaseException failures are wrapped; RemoteException is rethrown
			// above as it is.
			throw new RemoteException("S05", "LONG-SOCKET CONNECT FAIL", e);
		}
	}

	@Override
	public Response getResponse() {
		// Callers must expect null here, since this client never receives a reply.
		return null;
	}

}
