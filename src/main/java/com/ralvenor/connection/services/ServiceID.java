/*
 * Identifies a service by the name of its config node.
 */
package com.ralvenor.connection.services;

import com.ralvenor.common.impl.IDImpl;

/**
 * Names a service: the id is the name of its node under the ServiceClient config.
 */
public class ServiceID extends IDImpl<ServiceID> {
	/**
	 * Fixed so serialized IDs stay compatible.
	 */
	private static final long	serialVersionUID	= -3216470938717224504L;

	public ServiceID(String id) {
		super(id);
	}

}
