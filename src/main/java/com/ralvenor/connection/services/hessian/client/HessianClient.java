/*
 * Returns a Hessian proxy for a configured remote service. call reads the HessianClient section of
 * the system configuration, takes the item named by the service ID and looks at its url. For an
 * http or https address it builds a proxy typed by the item's api class name, with optional user
 * and password; every other address yields null.
 */
package com.ralvenor.connection.services.hessian.client;

import com.caucho.hessian.client.HessianProxyFactory;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;

import java.net.MalformedURLException;

public class HessianClient {
	public Object call(String serviceId) throws RemoteException {
		try {
			Factory factory = SystemConfigFactory.getSystemFactory(HessianClient.class);
			Factory service = factory.getItemFactory(serviceId);
			String url = service.getString("url");
			// The lowercased copy is only used for the scheme tests; the original url goes to the
			// proxy.
			String lowcaseURL = url.toLowerCase();
			if (lowcaseURL.startsWith("http://") || lowcaseURL.startsWith("https://")) {
				HessianProxyFactory proxyFactory = new HessianProxyFactory();
				// Absent user or password settings leave them null, meaning no credentials are
				// sent.
				proxyFactory.setUser(service.getString("user", null));
				proxyFactory.setPassword(service.getString("password", null));
				LogFactory.getLog().debug(this, "call " + url);
				// The api setting must be a fully qualified interface name that the class loader
				// can find.
				return proxyFactory.create(Class.forName(service.getString("api")), url);
			} else if (lowcaseURL.startsWith("socket://")) {
				// not handled, null is returned
			} else if (lowcaseURL.startsWith("rmi://")) {
				// not handled, null is returned
			} else if (lowcaseURL.startsWith("jms://")) {
				// not handled, null is returned
			} else if (lowcaseURL.startsWith("scp://")) {
				// not handled, null is returned
			} else if (lowcaseURL.startsWith("ftp://")) {
				// not handled, null is returned
			}
		} catch (ClassNotFoundException e) {
			// A missing api class and a bad url both become RemoteException with code S05, each
			// with its own message.
			throw new RemoteException("S05", "CLASS NOT FOUND,HESSIAN REMOTE FAIL", e);
		} catch (MalformedURLException e) {
			throw new RemoteException("S05", "TARGET ADDRESS NOT FOUND,HESSIAN REMOTE FAIL", e);
		}
		// Reached for socket, rmi, jms, scp, ftp and unknown schemes alike, so callers must check
		// for null.
		return null;
	}
}
