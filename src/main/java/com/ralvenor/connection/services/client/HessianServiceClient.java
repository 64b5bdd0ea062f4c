/*
 * Sends a Request to a remote Service through a Hessian proxy and turns the reply bytes into a
 * Response. init must run first: it reads the zip, base64, encoding, credential and address
 * settings and builds the one Response that every later call refills. sendMessgae gives the
 * Request the same flags, serialises it with the send encoding, calls Service.service and passes
 * the reply with the receive encoding to that Response, which getResponse returns.
 */
package com.ralvenor.connection.services.client;

import com.caucho.hessian.client.HessianProxyFactory;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.services.Service;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.exception.BaseException;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;

public class HessianServiceClient extends ServiceClient {
	private Response response;
	private boolean zipped;
	private boolean base64;
	private String sendEncoding;
	private String rcvEncoding;
	private String user;
	private String password;
	private String address;

	@Override
	public void init(Factory factory) {
		this.zipped = factory.getBoolean("zipped");
		this.base64 = factory.getBoolean("base64");
		this.sendEncoding = factory.getString("send.encoding", "UTF-8");
		this.rcvEncoding = factory.getString("rcv.encoding", "UTF-8");
		this.user = factory.getString("user");
		this.password = factory.getString("password");
		this.address = factory.getString("address");
		// Built once here and reused, so each successful call overwrites the previous reply held
		// in it.
		this.response = factory.getBean(Response.class);
		this.response.useBase64(base64);
		this.response.useZipped(zipped);
	}

	@Override
	public void sendMessgae(Request bean) throws RemoteException {
		try {
			bean.useBase64(base64);
			bean.useZipped(zipped);
			// A fresh proxy factory and proxy are made per call from the fields fixed in init.
			HessianProxyFactory factory = new HessianProxyFactory();
			factory.setUser(this.user);
			factory.setPassword(this.password);
			LogFactory.getLog().debug(this, "call " + this.address);
			Service service = (Service) factory.create(Service.class, address);
			byte[] send = bean.toByteArray(sendEncoding);
			byte[] rcv = service.service(send);
			// The logged text decodes the reply with the platform default charset, not
			// rcvEncoding.
			LogFactory.getLog().info("RECEIVE MESSAGE:" + new String(rcv));
			response.encape(rcv, rcvEncoding);
		} catch (BaseException e) {
			throw new RemoteException("S05", "HESSIAN REMOTE FAIL", e);
		} catch (Throwable t) {
			throw new RemoteException("S05", "HESSIAN REMOTE FAIL", t);
		}
	}

	@Override
	public Response getResponse() {
		return response;
	}
}
