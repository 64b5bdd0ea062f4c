/*
 * Records every packet handed to it as "serverName|text" on a static queue that the tests drain,
 * and returns null so no reply goes back. The name comes from setServerName; newInstance copies
 * it, so every copy records under the name the original was given.
 */
package com.ralvenor.connection;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.server.ProcessAction;

import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test action: records "serverName|message" for every packet a server or client hands it.
 */
public class RecordingAction implements ProcessAction<RecordingAction> {
	/**
	 * Unbounded and shared by all instances, so tests clear it before each run.
	 */
	static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();

	private String serverName;

	@Override
	public void addResourceFactory(Factory factory) {
	}

	@Override
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public void setRemoteAddr(SocketAddress remoteAddr) {
	}

	@Override
	public byte[] service(byte[] data) {
		// The bytes are decoded with the platform default charset.
		RECEIVED.add(serverName + "|" + new String(data));
		return null;
	}

	@Override
	public RecordingAction newInstance() {
		RecordingAction action = new RecordingAction();
		// Without this copy, a new instance would record under a null name.
		action.serverName = serverName;
		return action;
	}
}
