package com.ralvenor.connection;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.RemoteException;

/**
 * A connection that sends packets and may read a reply. SenderManager looks senders up by name
 * and calls init on every lookup, so init must tolerate being called again.
 */
public interface Sender extends Connection {
	/**
	 * Takes the settings from the sender's config node.
	 */
	void init(Factory factory);

	/**
	 * Length of the ASCII decimal length field in front of each packet; 0 means none.
	 */
	void setPackLenLen(int packLenLen);

	/**
	 * Largest reply accepted; -1 means no limit.
	 */
	void setMaxDataSize(int maxDataSize);

	/**
	 * Sends one packet.
	 */
	void send(byte[] data) throws RemoteException;

	/**
	 * Reads the reply; send-only senders return null.
	 */
	byte[] getRcvData() throws RemoteException;
}
