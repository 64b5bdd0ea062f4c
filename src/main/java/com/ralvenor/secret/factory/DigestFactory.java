package com.ralvenor.secret.factory;

import com.ralvenor.common.ID;
import com.ralvenor.secret.Digest;

/**
 * Hands out the Digest held for an id.
 */
public interface DigestFactory<E extends ID> {

	/**
	 * @return the Digest for the id, or null if there is none
	 */
	public Digest getDigest(E id);
}
