/*
 * Serves framed request/reply traffic on one port. init reads the config node and prepares a
 * prototype ProcessAction, and run opens the ServerSocket and loops over accept. Each accepted
 * client is checked against the address set, given a fresh action and passed to processSocket.
 * shutdown sets the stop flag and closes the ServerSocket, which breaks accept and ends run.
 * Because run is synchronized, a new run waits until the old loop has returned.
 */
package com.ralvenor.connection.server;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Request/reply socket server. It accepts clients on a port, refuses addresses outside the client
 * list and hands each accepted socket, with its own newInstance of the ProcessAction, to
 * processSocket. By default processSocket serves one framed request on the accepting thread and
 * closes the socket.
 */
public class SocketServer extends Server {
	/** ServerSocket, closed by shutdown */
	private volatile ServerSocket serverSocket;

	/** stop flag */
	private volatile boolean isShutDown = false;

	/** set while run listens */
	private boolean initial = false;

	/** server name */
	private String serverName;

	/** port */
	private int port;

	/** accept timeout in ms; 0 waits forever */
	private int timeout;

	/** length of the length field of requests and replies */
	private int packLenLen;

	/** backlog of pending connections, as in LMultiClientSocketServer */
	private int threadPoolSize;

	/** the configured action; each socket gets a newInstance of it */
	private ProcessAction processAction;

	/** the config node, handed to each socket's action */
	private Factory factory;

	/** accepted client addresses; null accepts any client */
	private Set<String> clientAddrSet;

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPackLenLen(int packLenLen) {
		this.packLenLen = packLenLen;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	public void setProcessAction(ProcessAction processAction) {
		this.processAction = processAction;
	}

	/**
	 * Sets the accepted client IP addresses; null or an empty array accepts any client.
	 */
	public void setClientAddrArray(String[] clientAddr) {
		// Null and empty both leave the set null, which lets every client in.
		if (clientAddr == null || clientAddr.length == 0) {
			this.clientAddrSet = null;
		} else {
			this.clientAddrSet = new HashSet<String>(Arrays.asList(clientAddr));
		}
	}

	/**
	 * Reads the keys of LMultiClientSocketServer: port, timeout, packLenLen, clientAddr,
	 * threadPoolSize and the ProcessAction bean.
	 */
	@Override
	public void init(Factory factory) {
		// Skipped while run is listening, so a live server keeps its settings.
		if (initial) {
			return;
		}
		this.factory = factory;
		// The configured action serves as a prototype; requests are served by its newInstance
		// copies.
		ProcessAction processAction = factory.getBean(ProcessAction.class);
		processAction.addResourceFactory(factory);
		// The name is copied now, so call setServerName before init; per-socket actions get the
		// current name again in run.
		processAction.setServerName(this.serverName);
		setProcessAction(processAction);
		setPort(factory.getInteger("port"));
		setTimeout(factory.getInteger("timeout"));
		setPackLenLen(factory.getInteger("packLenLen"));
		setClientAddrArray(factory.getStringArray("clientAddr", null));
		// Default backlog 50; the name is kept for config compatibility.
		setThreadPoolSize(factory.getInteger("threadPoolSize", 50));
	}

	/**
	 * Listens until shutdown. Synchronized, so a run after shutdown waits for the old loop to end.
	 */
	@Override
	public synchronized void run() {
		// Returns at once if another loop is already listening.
		if (initial) {
			return;
		}
		try {
			LogFactory.getLog().info("SocketServer[" + serverName + "/" + port + "],processAction=["
					+ processAction.getClass().getName() + "],clientAddr=[" + clientAddrSet + "]");
			serverSocket = new ServerSocket(port, threadPoolSize);
			// With timeout above 0, an accept that waits that long throws SocketTimeoutException;
			// since isShutDown is false it is logged as fatal and the loop ends.
			serverSocket.setSoTimeout(timeout);
			// Cleared so a run after an earlier shutdown listens again.
			isShutDown = false;
			initial = true;
			while (!isShutDown) {
				Socket client = serverSocket.accept();
				String clientIP = client.getInetAddress().getHostAddress();
				if (clientAddrSet != null && !clientAddrSet.contains(clientIP)) {
					LogFactory.getLog().error("SocketServer[" + serverName + "] refuse client:"
							+ client.getRemoteSocketAddress());
					StreamUtil.close(client);
					continue;
				}
				// A new action per socket, so state from one request never reaches the next.
				ProcessAction action = processAction.newInstance();
				action.setServerName(serverName);
				action.addResourceFactory(factory);
				action.setRemoteAddr(client.getRemoteSocketAddress());
				// Runs on the accepting thread, so the next client is accepted only after this one
				// has been served.
				processSocket(client, packLenLen, action);
			}
		} catch (IOException e) {
			// shutdown closes the ServerSocket, which ends accept with an exception.
			if (!isShutDown) {
				LogFactory.getLog().fatal("SocketServer[" + serverName + "] stopped", e);
			}
		} finally {
			// initial is cleared so init and a later run work again.
			StreamUtil.close(serverSocket);
			initial = false;
		}
	}

	/**
	 * Reads one request framed with packLenLen, writes the framed reply (none if the reply is null)
	 * and closes the socket.
	 */
	protected void processSocket(Socket socket, int packLenLen, ProcessAction action) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
			byte[] bytes = StreamUtil.toByteArray(is, -1, packLenLen);
			action.setRemoteAddr(socket.getRemoteSocketAddress());
			byte[] result = action.service(bytes);
			// A null reply sends nothing; the client sees the socket close.
			if (result != null) {
				byte[] sendData = ByteUtil.includeLength(result, packLenLen);
				os.write(sendData, 0, sendData.length);
				os.flush();
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so one bad request does not stop the accept
			// loop.
			LogFactory.getLog().fatal("SocketServer[" + serverName + "] process error!", e);
		} finally {
			StreamUtil.close(is);
			StreamUtil.close(os);
			// Closing the socket after its streams ends the exchange whatever happened above.
			StreamUtil.close(socket);
		}
	}

	@Override
	public void shutdown() {
		LogFactory.getLog().info("SocketServer[" + serverName + "] shutdown...");
		// Set before closing, so the IOException that accept then throws is treated as a stop and
		// not logged as fatal.
		isShutDown = true;
		initial = false;
		StreamUtil.close(serverSocket);
	}

	@Override
	public String toString() {
		return "SocketServer[" + serverName + "]";
	}
}
