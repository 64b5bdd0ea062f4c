/*
 * Gives message-type identifiers their own type by passing the string id to the IDImpl superclass.
 */
package com.ralvenor.connection.services.json.types;

import com.ralvenor.common.impl.IDImpl;

public class MsgType extends IDImpl<MsgType> {
	private static final long	serialVersionUID	= 7683430513705371051L;

	public MsgType(String id) {
		super(id);
	}

}
