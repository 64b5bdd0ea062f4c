/*
 * Keeps one outgoing TCP socket to a configured host and port, and uses it both to send and to
 * receive. connect opens the socket through bind and starts a ServerThread task that calls
 * doAccept in a loop. Each non-empty message read is passed to processAction.newInstance().service
 * on the named WorkManager. When heartTime is positive, connect also starts a Monitor that sends
 * an empty message every heartTime milliseconds. A failed read or write closes the socket and
 * calls bind every rebindingTime milliseconds until it succeeds or disconnect runs. rebind and
 * send share the instance lock, and the in field tells each of them whether the other has already
 * reopened the socket.
 */
package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.Sender;
import com.ralvenor.connection.server.ProcessAction;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class LSocketServerClient implements Sender {
	
	private ServerThread server;
		
	/**
	 * Null unless heartTime was positive when connect ran.
	 */
	private Monitor monitor;
	
	private volatile boolean isShutDown = false;
	
	/**
	 * in, out and socket are volatile because bind replaces them while the reader thread reads in
	 * without taking the lock.
	 */
	private volatile InputStream in;
	
	private volatile OutputStream out;
	
	private volatile Socket socket;
	
	private String clientName;
	
	private String ip;
	
	private int port;
	
	private int timeout;
	
	private long heartTime;
	
	private long rebindingTime;
	
	private int packLenLen;
	
	private volatile boolean initial = false;
	
	private ProcessAction processAction;
	
	private String workManagerName;
	
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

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

	public void setProcessAction(ProcessAction processAction) {
		this.processAction = processAction;
	}
	
	public void setWorkManagerName(String workManagerName) {
		this.workManagerName = workManagerName;
	}

	private boolean isInitial() {
		return initial;
	}
	
	/**
	 * All four conditions must hold; a socket that was once connected and is now closed still
	 * reports isConnected, so isClosed is checked as well.
	 */
	public boolean isConnected(){
		if(!isShutDown && socket != null && socket.isConnected() && !socket.isClosed())
			return true;
		else return false;
	}
	
	@Override
	public synchronized void connect() {
		try{       
			if(initial)
				return;
			// A failed bind does not stop connect: the reader still starts. If in stayed null, the
			// reader's first doAccept calls rebind, which keeps retrying.
			if(bind()){
				//bind成功
				LogFactory.getLog().info(this, new StringBuffer("LSocketServerClient[").append(clientName).append("/").append(socket.getLocalPort()).append("] bind [").append(ip).append(":").append(port).append("] success").toString());				 
			}
			else{
				LogFactory.getLog().error(new StringBuffer("LSocketServerClient[").append(clientName).append("] bind [").append(ip).append(":").append(port).append("]failed").toString());
			}
			server = new ServerThread();
			WorkManager.getInstance().startWork(server, null);
			if(this.heartTime > 0){ //启动心跳
				monitor = new Monitor();
				WorkManager.getInstance().startWork(monitor, null);
			}
			// Set even when bind failed, so send is accepted and reopens the socket on its first
			// write error.
			this.initial = true;
		}
		catch(Exception e){
			LogFactory.getLog().fatal(new StringBuilder("LSocketServerClient[").append(clientName).append("]connect failed！").toString(), e);
		}
	}

	@Override
	public void init(Factory factory) {
		if(this.isInitial())
			return;
		String address = factory.getString("address", null);
		// The address must be "host:port"; for example, "hostA:7000" gives ip "hostA" and port
		// 7000.
		String[] addr = address.split("[:]");
		this.setClientName(factory.getName());
		this.setIp(addr[0]);
		this.setPort(Integer.parseInt(addr[1], 10));
		this.setTimeout(factory.getInteger("timeout", 0));
		this.setHeartTime(factory.getLong("heartTime", 0));
		this.setPackLenLen(factory.getInteger("packLenLen", 0));
		this.setRebindingTime(factory.getLong("rebindingTime", 5000));
		this.setWorkManagerName(factory.getString("workManager", "default"));
		// The ProcessAction gets its factory and server name before connect, because the reader
		// may call it as soon as connect starts it.
		ProcessAction processAction = factory.getBean(ProcessAction.class);
		processAction.addResourceFactory(factory);
		processAction.setServerName(this.clientName);
		this.setProcessAction(processAction);
		this.connect();
	}
	
	/**
	 * Runs one pass of the reader: it either reads one message or reopens the socket.
	 */
	private void doAccept(){
		InputStream stream = in;
		if(stream == null){ //the first connect failed: bind as after a broken link
			rebind(stream);
			return;
		}
		try {
			// Blocks until a message arrives. With a positive timeout, setSoTimeout makes a silent
			// period of that length throw SocketTimeoutException, which is an IOException, so the
			// socket is reopened.
			byte[] bytes = StreamUtil.toByteArray(stream, -1, this.packLenLen);
			if(bytes.length != 0){ //心跳消息不需要处理
				LogFactory.getLog().info(new StringBuffer("LSocketServerClient [").append(clientName).append("] receive data:len=[").append(bytes.length).append("];content=[").append(new String(bytes)).append("]").toString());
				// Processing runs on the workManagerName pool, so the reader returns to reading
				// without waiting for service to finish.
				WorkManager.getInstance(this.workManagerName).startWork(new Runnable(){

					@Override
					public void run() {
						try{
							processAction.newInstance().service(bytes);
						}
						catch(Exception e){
							LogFactory.getLog().fatal(new StringBuilder("LSocketServer [").append(LSocketServerClient.this.clientName).append("] process error!").toString(), e);
						}
					}
					
				});
			}
		} catch (IOException e) {
			// A read broken by disconnect() ends here: no new socket is opened.
			if (isShutDown)
				return;
			LogFactory.getLog().fatal(new StringBuilder("LSocketServerClient [").append(clientName).append("] receive data failed!").toString(), e);
			rebind(stream); //读取失败后重新连接
		}
	}

	/**
	 * Opens a new socket in place of the one whose stream broke, every rebindingTime milliseconds
	 * until it succeeds; under the lock of send, and skipped when send already opened a new one.
	 */
	private synchronized void rebind(InputStream broken){
		if(in != broken)
			return;
		StreamUtil.close(socket);
		// The lock is held while this loop retries, so send and the heartbeat wait until a socket
		// is open.
		while(!isShutDown && !bind())
			sleep(rebindingTime);
	}
	
	/**
	 * Returns true only when a new socket is connected and disconnect has not run. Any exception
	 * is logged at debug level and gives false, and the callers retry.
	 */
	private boolean bind(){
		try {
			LogFactory.getLog().debug(this, new StringBuffer("LSocketServerClient[").append(clientName).append("] connecting [").append(ip).append(":").append(port).append("] ......").toString());
			this.socket = new Socket(ip, port);
			// A timeout of 0 means reads on this socket never time out.
			socket.setSoTimeout(timeout);
			// out is assigned before the volatile in, so a thread that sees the new in also sees
			// the matching out.
			out = socket.getOutputStream();
			in = socket.getInputStream();
			if(isShutDown){ //disconnect ran meanwhile and could not close this socket
				StreamUtil.close(socket);
				return false;
			}
			return socket.isConnected();
		} catch (Exception e) {
			LogFactory.getLog().debug(e);
			return false;
		}
	}
	
	@Override
	public synchronized void send(byte[] bytes) throws RemoteException {
		if(!this.initial || isShutDown)
			throw new RemoteException("S05", new StringBuilder("LSocketServerClient[").append(clientName).append("] not connect.").toString());
		// The length is taken before the prefix is added; 0 marks a heartbeat from Monitor, which
		// changes the failure message and the log level.
		final int length = bytes.length;
		if(packLenLen > 0){				
			bytes = ByteUtil.includeLength(bytes, packLenLen);
		}
		try{
			out.write(bytes, 0, bytes.length);
			out.flush();
		}
		catch(Exception e){
			if(isShutDown){
				throw new RemoteException("S05", new StringBuilder("LSocketServerClient[").append(clientName).append("] is shutdown..").toString());
			}
			LogFactory.getLog().debug(new StringBuilder("LSocketServerClient[").append(clientName).append("] rebinding...！").toString());
			StreamUtil.close(out);
			StreamUtil.close(socket);
			// Retries bind every rebindingTime milliseconds until it succeeds or disconnect is
			// called; the lock on send is held meanwhile, so other senders and the heartbeat wait.
			while(!isShutDown && !this.bind())
				sleep(rebindingTime);
			if(!isConnected()){
				throw new RemoteException("S05", new StringBuilder("LSocketServerClient[").append(clientName).append("] is shutdown..").toString());
			}
			LogFactory.getLog().debug(new StringBuilder("LSocketServerClient[").append(clientName).append("] rebind success").toString());
			try{
				// Only one retry, on the newly opened socket; a second failure is thrown to the
				// caller.
				out.write(bytes, 0, bytes.length);
				out.flush();
			}
			catch(Exception ex){
				if(length == 0){
					throw new RemoteException("S05", StringUtils.concatenate("LSocketServerClient[", clientName, "] send heart message fail！"));
				}
				else
					throw new RemoteException("S05", StringUtils.concatenate("LSocketServerClient[", clientName, "] send [", new String(bytes), "] fail！"));		
			}			
		}
		if(length == 0){
			LogFactory.getLog().debug(StringUtils.concatenate("LSocketServerClient[", clientName, "/" + socket.getLocalPort(), "] send heart message success！"));
		}
		else{
			LogFactory.getLog().info(StringUtils.concatenate("LSocketServerClient[", clientName, "/" + socket.getLocalPort(), "] send [", new String(bytes), "] success！"));
		}
	}

	@Override
	public byte[] getRcvData() throws RemoteException {
		return null;
	}

	@Override
	public void disconnect() {
		// The flag is set before the closes, so loops that catch the resulting exceptions see the
		// shutdown and stop instead of reopening.
		isShutDown = true;
		StreamUtil.close(this.in);
		StreamUtil.close(this.out);
		StreamUtil.close(this.socket);
		if(monitor != null)
			monitor.interrupt();
		server.interrupt();
	}

	private final class Monitor implements Runnable{

		@Override
		public void run() {
			LogFactory.getLog().info(new StringBuilder("LSocketServerClient[").append(LSocketServerClient.this.clientName).append("] heart thread starting!").toString());
			// Sleeps first, so the first heartbeat goes out heartTime milliseconds after start. A
			// failed heartbeat is logged and the loop keeps running.
			while(!LSocketServerClient.this.isShutDown){
				try{
					sleep(LSocketServerClient.this.heartTime);
					LSocketServerClient.this.send(new byte[0]);
				}
				catch(Exception e){
					LogFactory.getLog().error(new StringBuilder("LSocketServerClient[").append(LSocketServerClient.this.clientName).append("] send heart message failed!").toString());
				}
			}
			LogFactory.getLog().debug(this, new StringBuilder("LSocketServerClient[").append(LSocketServerClient.this.clientName).append("] heart thread shutdown!").toString());
		}
		
		public void interrupt(){
			Thread.interrupted();
		}
		
	}
	
	private final class ServerThread implements Runnable{

		@Override
		public void run() {
			// Keeps reading or reopening until disconnect sets isShutDown.
			while(!LSocketServerClient.this.isShutDown)
				doAccept();
		}	
		
		public void interrupt(){
			Thread.interrupted();
		}
		
	}
	
	@Override
	public String toString() {
		// Adds "/localPort" once a socket exists; for example, "LSocketServerClient[node/52011]".
		return new StringBuilder("LSocketServerClient[").append(clientName).append(socket == null ? "" : ("/" + socket.getLocalPort())).append("]").toString();
	}

	/**
	 * Swallows InterruptedException, so an interrupt only cuts one wait short; the loops that call
	 * it recheck isShutDown.
	 */
	private static void sleep(long t){
		try{
			Thread.sleep(t);
		}
		catch(Exception e){
		}
	}
}
