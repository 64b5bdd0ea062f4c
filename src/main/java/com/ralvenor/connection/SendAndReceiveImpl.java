/*
 * Holds the two framing settings shared by the request/reply clients; subclasses read them through
 * the protected getters while sending and reading.
 */
package com.ralvenor.connection;

/**
 * Base of the request/reply clients (SSocketClient, HttpClient): keeps the length field size and
 * the reply size limit.
 */
public abstract class SendAndReceiveImpl implements Sender {
	/** Length of the length field in front of each packet; 0 means no framing. */
	protected int packLenLen;

	/** Largest reply read; -1 (unset) means no limit. */
	private int maxDataSize = -1;

	/**
	 * Protected because only subclasses are built, with packLenLen 0 and maxDataSize -1.
	 */
	protected SendAndReceiveImpl() {
	}

	public void setPackLenLen(int packLenLen) {
		this.packLenLen = packLenLen;
	}

	protected int getPackLenLen() {
		return packLenLen;
	}

	public void setMaxDataSize(int maxDataSize) {
		this.maxDataSize = maxDataSize;
	}

	protected int getMaxDataSize() {
		// HttpClient passes this straight to StreamUtil.readAll as the read limit.
		return maxDataSize;
	}
}
