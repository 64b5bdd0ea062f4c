package com.ralvenor.secret.factory;

import com.ralvenor.common.ID;
import com.ralvenor.secret.Crypt;

/**
 * Hands out the Crypt held for an id.
 */
public interface CryptFactory<E extends ID> {

	/**
	 * @return the Crypt for the id, or null if there is none
	 */
	public Crypt getCrypt(E id);
}
