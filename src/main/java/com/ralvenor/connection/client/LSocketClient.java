/*
 * Keeps one socket to ip:port for writing only. init reads the config and calls connect, which
 * binds once and may start a Monitor on the WorkManager. send frames and writes packets under the
 * object lock; outside a cluster it rebinds in place when a write fails, while in a cluster the
 * Monitor rebinds. The Monitor also sends heartbeats through send. The lock object links pause and
 * wake, so disconnect ends every wait at once.
 */
package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.Sender;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Long-lived send-only client socket; when heartTime > 0 a Monitor sends empty heartbeat packets.
 * A broken write rebinds every rebindingTime milliseconds and writes the packet again. As one link
 * of LMultiServerSocketClient (addInCluster) a dead link fails a send at once and the Monitor
 * rebinds it in the background, so the cluster can draw another link.
 */
public class LSocketClient implements Sender {

	/** Wakes the Monitor and the rebinding loop; disconnect notifies it. */
	private final Object lock = new Object();

	/**
	 * Volatile because the Monitor thread and senders poll it; nothing resets it, so after
	 * disconnect this client stays unusable.
	 */
	private volatile boolean isShutDown = false;

	/**
	 * Replaced by bind from either the sending thread or the Monitor, hence volatile.
	 */
	private volatile OutputStream out;

	private volatile Socket socket;

	private String clientName;

	private String ip;

	private int port;

	private int timeout;

	private long heartTime;

	private long rebindingTime;

	private int packLenLen;

	/**
	 * Set after the first connect attempt even if the bind failed, so init and connect run only
	 * once per object.
	 */
	private volatile boolean initial = false;

	private volatile boolean inCluster = false;

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Connect and read timeout in milliseconds; 0 waits with no limit.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRebindingTime(long rebindingTime) {
		this.rebindingTime = rebindingTime;
	}

	public void setHeartTime(long heartTime) {
		this.heartTime = heartTime;
	}

	@Override
	public void setPackLenLen(int packLenLen) {
		this.packLenLen = packLenLen;
	}

	@Override
	public void setMaxDataSize(int maxDataSize) {
	}

	/**
	 * Marks this client as one link of a cluster; call before connect.
	 */
	public void addInCluster() {
		this.inCluster = true;
	}

	private boolean isInitial() {
		return initial;
	}

	/**
	 * True only while not shut down and the current socket is connected and open.
	 */
	public boolean isConnected() {
		// The socket is read once into a local so a concurrent bind cannot swap it between the
		// checks.
		Socket s = socket;
		return !isShutDown && s != null && s.isConnected() && !s.isClosed();
	}

	/**
	 * A failed bind is only logged; the Monitor is started when heartTime > 0 or in a cluster, and
	 * initial still becomes true.
	 */
	@Override
	public synchronized void connect() {
		try {
			if (initial)
				return;
			if (bind()) {
				LogFactory.getLog().info(this, StringUtils.concatenate("LSocketClient[", clientName, "/" + socket.getLocalPort(), "] bind [", ip, ":" + port, "] success"));
			} else {
				LogFactory.getLog().error(StringUtils.concatenate("LSocketClient[", clientName, "] bind [", ip, ":" + port, "] failed"));
			}
			// A failed first bind still marks the client initial; outside a cluster the next send
			// rebinds, and in a cluster the Monitor does.
			this.initial = true;
			if (heartTime > 0 || inCluster) {
				// One Monitor per client, since this line runs only on the first connect.
				WorkManager.getInstance().startWork(new Monitor(), null);
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(StringUtils.concatenate("LSocketClient[", clientName, "] connect failed!"), e);
		}
	}

	/**
	 * Reads address (ip:port), timeout, heartTime, packLenLen and rebindingTime, then connects.
	 */
	@Override
	public void init(Factory factory) {
		if (this.isInitial())
			return;
		String address = factory.getString("address", null);
		// The address must be "ip:port": a missing one throws NullPointerException, and one with
		// no colon throws ArrayIndexOutOfBoundsException at addr[1].
		String[] addr = address.split("[:]");
		this.setClientName(factory.getName());
		this.setIp(addr[0]);
		this.setPort(Integer.parseInt(addr[1], 10));
		// Defaults: timeout 0 waits without limit, heartTime 0 means no heartbeat, packLenLen 0
		// means no framing, and rebindingTime 5000 waits five seconds between bind tries.
		this.setTimeout(factory.getInteger("timeout", 0));
		this.setHeartTime(factory.getLong("heartTime", 0));
		this.setPackLenLen(factory.getInteger("packLenLen", 0));
		this.setRebindingTime(factory.getLong("rebindingTime", 5000));
		this.connect();
	}

	/**
	 * Opens a new socket; the stream is set before the socket, so a connected socket always has
	 * its stream. A socket opened after disconnect is closed again.
	 */
	private boolean bind() {
		// A fresh Socket each time, because a closed socket cannot connect again.
		Socket s = new Socket();
		try {
			LogFactory.getLog().debug(this, StringUtils.concatenate("LSocketClient[", clientName, "] connecting [", ip, ":" + port, "] ......"));
			s.connect(new InetSocketAddress(ip, port), timeout);
			// Socket reads are never made here, so in practice this timeout bounds only the
			// connect above.
			s.setSoTimeout(timeout);
			// The stream is assigned first, so any thread that sees a connected socket also sees
			// its stream.
			out = s.getOutputStream();
			socket = s;
		} catch (Exception e) {
			LogFactory.getLog().debug(e);
			StreamUtil.close(s);
			return false;
		}
		// If disconnect ran during the connect, the new socket is closed; isConnected stays false
		// because isShutDown is set.
		if (isShutDown) {
			StreamUtil.close(s);
			return false;
		}
		return true;
	}

	private void write(byte[] bytes) throws Exception {
		out.write(bytes, 0, bytes.length);
		out.flush();
	}

	@Override
	public synchronized void send(byte[] bytes) throws RemoteException {
		if (!this.initial || isShutDown)
			throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] not connect."));
		// In a cluster a dead link fails at once rather than blocking, so the caller can take
		// another link.
		if (inCluster && !isConnected())
			throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] is rebinding."));
		// The length is taken before framing, so a heartbeat is still known as one afterwards:
		// with packLenLen 4, an empty packet goes out as 4 bytes, but length stays 0.
		final int length = bytes.length;
		if (packLenLen > 0) {
			bytes = ByteUtil.includeLength(bytes, packLenLen);
		}
		try {
			write(bytes);
		} catch (Exception e) {
			// A write that fails because disconnect closed the stream is reported as shutdown and
			// not rebound.
			if (isShutDown) {
				throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] is shutdown.."));
			}
			StreamUtil.close(out);
			StreamUtil.close(socket);
			if (inCluster) {
				// The Monitor rebinds; the cluster draws another link meanwhile.
				wake();
				throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] send fail, rebinding!"), e);
			}
			LogFactory.getLog().debug(StringUtils.concatenate("LSocketClient[", clientName, "] rebinding..."));
			// Blocks the caller, and through the lock every other sender, until a bind succeeds or
			// disconnect; with rebindingTime 5000 each failed try waits five seconds.
			while (!isShutDown && !bind())
				pause(rebindingTime);
			if (!isConnected()) {
				throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] is shutdown.."));
			}
			LogFactory.getLog().debug(StringUtils.concatenate("LSocketClient[", clientName, "] rebind success"));
			try {
				// The packet is written once more; a second failure is thrown without another
				// rebind.
				write(bytes);
			} catch (Exception ex) {
				if (length == 0)
					throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] send heart message fail!"), ex);
				throw new RemoteException("S05", StringUtils.concatenate("LSocketClient[", clientName, "] send [", new String(bytes), "] fail!"), ex);
			}
		}
		// After a rebind the framed bytes are logged, so the text includes the length field.
		if (length == 0) {
			LogFactory.getLog().debug(StringUtils.concatenate(toString(), " send heart message success!"));
		} else {
			LogFactory.getLog().info(StringUtils.concatenate(toString(), " send [", new String(bytes), "] success!"));
		}
	}

	@Override
	public byte[] getRcvData() throws RemoteException {
		// Send-only: no reply is ever read.
		return null;
	}

	@Override
	public void disconnect() {
		// The flag is set before waking, so a woken pause or loop sees it and returns.
		isShutDown = true;
		wake();
		StreamUtil.close(this.out);
		StreamUtil.close(this.socket);
	}

	/**
	 * Waits t milliseconds, or less when woken or shut down.
	 */
	private void pause(long t) {
		synchronized (lock) {
			// Checked under the lock, so a disconnect either happens before this check or notifies
			// the wait below; no notify can be missed.
			if (isShutDown)
				return;
			try {
				// At least 1 ms, because wait(0) would wait until notified, so rebindingTime 0
				// becomes a 1 ms pause.
				lock.wait(Math.max(t, 1));
			} catch (InterruptedException e) {
			}
		}
	}

	private void wake() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Until disconnect: in a cluster a dead link is rebound every rebindingTime; when heartTime > 0
	 * an empty packet is sent every heartTime (outside a cluster send itself rebinds).
	 */
	private final class Monitor implements Runnable {

		@Override
		public void run() {
			LogFactory.getLog().info(StringUtils.concatenate("LSocketClient[", clientName, "] monitor thread starting!"));
			// Each pass either rebinds, sends a heartbeat or sleeps, so the loop never spins
			// without a pause.
			while (!isShutDown) {
				if (inCluster && !isConnected()) {
					// A successful bind loops straight round, then heartbeats or sleeps in the
					// next pass.
					if (bind())
						LogFactory.getLog().info(StringUtils.concatenate(LSocketClient.this.toString(), " rebind [", ip, ":" + port, "] success"));
					else
						pause(rebindingTime);
				} else if (heartTime > 0) {
					pause(heartTime);
					try {
						// Rechecked after the pause, since disconnect or a broken cluster link may
						// have come during it.
						if (!isShutDown && (!inCluster || isConnected()))
							send(new byte[0]);
					} catch (Exception e) {
						LogFactory.getLog().error(StringUtils.concatenate("LSocketClient[", clientName, "] send heart message failed!"));
					}
				} else {
					// In a cluster with a live link and no heartbeat, the Monitor only checks the
					// link every rebindingTime.
					pause(rebindingTime);
				}
			}
			LogFactory.getLog().debug(this, StringUtils.concatenate("LSocketClient[", clientName, "] monitor thread shutdown!"));
		}
	}

	@Override
	public String toString() {
		// Read into a local so a concurrent disconnect cannot change it between the null check and
		// getLocalPort.
		Socket s = socket;
		return new StringBuilder("LSocketClient[").append(clientName).append(s == null ? "" : ("/" + s.getLocalPort())).append("]").toString();
	}
}
