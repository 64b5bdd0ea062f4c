/*
 * Holds the Crypt and Digest objects of a secret factory, each keyed by id. Subclasses register
 * objects through addCrypt and addDigest, and joinSecretFactory merges another factory's maps into
 * this one. Lookups read the concurrent maps without locking. Adds and joins synchronize on this
 * factory, so a duplicate check and the put that follows it cannot interleave with another add or
 * join on the same factory.
 */
package com.ralvenor.secret.factory;

import com.ralvenor.common.ID;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one Crypt and one Digest a id. An id given twice for the same role is a key conflict.
 */
public abstract class AbstractSecretFactory<E extends ID> extends SecretFactory<E> {
	/**
	 * A Crypt and a Digest may share one id, because each role has its own map.
	 */
	private final Map<E, Crypt>		crypts	= new ConcurrentHashMap<E, Crypt>();
	private final Map<E, Digest>	digests	= new ConcurrentHashMap<E, Digest>();

	public Crypt getCrypt(E id) {
		return crypts.get(id);
	}

	public Digest getDigest(E id) {
		return digests.get(id);
	}

	/**
	 * @throws SecretException
	 *             S09 when the id already has a Crypt
	 */
	protected synchronized void addCrypt(E id, Crypt crypt) throws SecretException {
		// The check and the put run under the same lock, so two adds of one id cannot both
		// succeed.
		if (crypts.containsKey(id))
			throw new SecretException("S09", "Crypt [" + id + "] already exists!");
		crypts.put(id, crypt);
	}

	/**
	 * @throws SecretException
	 *             S09 when the id already has a Digest
	 */
	protected synchronized void addDigest(E id, Digest digest) throws SecretException {
		if (digests.containsKey(id))
			throw new SecretException("S09", "Digest [" + id + "] already exists!");
		digests.put(id, digest);
	}

	/**
	 * Nothing is taken over when any id of the other factory is already held here in the same
	 * role, or the other factory is not an AbstractSecretFactory.
	 */
	public synchronized SecretFactory<E> joinSecretFactory(SecretFactory<E> pubFactory) throws SecretException {
		if (!(pubFactory instanceof AbstractSecretFactory))
			throw new SecretException("S09", "can not join " + pubFactory);
		// The cast cannot check the generic type, so this relies on the other factory being keyed
		// by the same id type.
		AbstractSecretFactory<E> other = (AbstractSecretFactory<E>) pubFactory;
		// All conflicts are checked before anything is copied, so a failing join leaves this
		// factory unchanged.
		for (E id : other.crypts.keySet()) {
			if (crypts.containsKey(id))
				throw new SecretException("S09", "Crypt [" + id + "] already exists!");
		}
		for (E id : other.digests.keySet()) {
			if (digests.containsKey(id))
				throw new SecretException("S09", "Digest [" + id + "] already exists!");
		}
		// The maps are copied by reference, so the joined factory and the other factory share the
		// same Crypt and Digest objects.
		crypts.putAll(other.crypts);
		digests.putAll(other.digests);
		return this;
	}
}
