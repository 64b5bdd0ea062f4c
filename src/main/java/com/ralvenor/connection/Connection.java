package com.ralvenor.connection;

import com.ralvenor.exception.RemoteException;

/**
 * A connection to a remote end that is opened and closed by its user.
 */
public interface Connection {
	/**
	 * Opens the connection.
	 * 
	 * @throws RemoteException
	 *             when the remote end cannot be reached
	 */
	void connect() throws RemoteException;

	/**
	 * Closes the connection; never throws.
	 */
	void disconnect();
}
