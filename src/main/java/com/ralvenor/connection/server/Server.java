/*
 * Runnable so a WorkManager can run the listening loop, Configurable so it can be set up from its
 * config node before running.
 */
package com.ralvenor.connection.server;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;

/**
 * Base of the servers. ServerManager names a server, inits it from its config node and runs it
 * on a WorkManager; run must start again after shutdown.
 */
public abstract class Server implements Runnable, Configurable {

	/**
	 * Set before init, so the action configured there gets this name.
	 */
	public abstract void setServerName(String serverName);

	/**
	 * Reads the settings; does nothing while the server runs.
	 */
	public abstract void init(Factory factory);

	/**
	 * Stops the server and frees its sockets.
	 */
	public abstract void shutdown();
}
