/*
 * Base type for the transport clients and the place that picks one for a service. getInstance
 * looks up the ServiceClient section of the system configuration, takes the item named by the
 * service ID, lets that item create the concrete client and calls init on it. Callers then use
 * sendMessgae and, for clients that read a reply, getResponse.
 */
package com.ralvenor.connection.services.client;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.connection.services.ServiceID;
import com.ralvenor.connection.services.bean.Request;
import com.ralvenor.connection.services.bean.Response;
import com.ralvenor.exception.RemoteException;

/**
 * Service Client Factory Class
 * 
 */
public abstract class ServiceClient implements Configurable {
	protected ServiceClient() {
		super();
	}

	public abstract void init(Factory factory);

	/**
	 * Implementations report transport and encoding failures as RemoteException.
	 */
	public abstract void sendMessgae(Request bean) throws RemoteException;

	/**
	 * May be null, for example for a one-way client or before any call has succeeded.
	 */
	public abstract Response getResponse();

	/**
	 * Creates and initialises the client configured for the given service.
	 */
	public static ServiceClient getInstance(ServiceID serviceId) {
		Factory serviceClientLoader = SystemConfigFactory.getSystemFactory(ServiceClient.class);

		// Without the configuration section no client can be chosen, so this is a configuration
		// error rather than a RemoteException.
		if (null == serviceClientLoader) {
			throw new IllegalArgumentException("Service Client not found in SystemConfig!");
		}
		// The service ID's text names the configuration item; the same item is then used to both
		// create and initialise the client.
		Factory factory = serviceClientLoader.getItemFactory(serviceId.toString());
		ServiceClient client = factory.getBean(ServiceClient.class);
		client.init(factory);
		return client;
	}

}
