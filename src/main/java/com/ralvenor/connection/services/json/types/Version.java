/*
 * Gives version identifiers their own type by passing the string id to the IDImpl superclass.
 */
package com.ralvenor.connection.services.json.types;

import com.ralvenor.common.impl.IDImpl;

public class Version extends IDImpl<Version> {
	private static final long	serialVersionUID	= -6549556700466347035L;

	public Version(String id) {
		super(id);
	}

}
