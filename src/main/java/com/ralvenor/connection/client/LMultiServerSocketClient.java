/*
 * Spreads outgoing messages over several LSocketClient connections, one per configured server
 * address. init reads the settings and the "host:port" addresses from the Factory, then calls
 * connect. connect builds, configures and connects one LSocketClient per address, and sets initial
 * only after every client is built. send draws clients at random until one accepts the bytes.
 * disconnect sets isShutDown, then disconnects and removes every client.
 */
package com.ralvenor.connection.client;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.connection.Sender;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LMultiServerSocketClient implements Sender {
	
	private String clientName;
	
	/**
	 * Set by disconnect and never cleared; send and its retry loop check it to stop.
	 */
	private volatile boolean isShutDown = false;
	
	private List<LSocketClient> clientList = new ArrayList<LSocketClient>();
	
	/**
	 * Filled by init, one entry per address, in the configured order; a repeated address gives a
	 * repeated client.
	 */
	private List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();
	
	private int packLenLen;
	
	private int timeout;
	
	private long heartTime;
	
	private long rebindingTime;
	
	/**
	 * Stays false if connect throws midway, so a later connect runs the loop again over every
	 * address.
	 */
	private volatile boolean initial = false;
	
	
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	@Override
	public void setPackLenLen(int packLenLen) {
		this.packLenLen = packLenLen;
	}

	@Override
	public void setMaxDataSize(int maxDataSize) {
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setHeartTime(long heartTime) {
		this.heartTime = heartTime;
	}
	
	public void setRebindingTime(long rebindingTime) {
		this.rebindingTime = rebindingTime;
	}
	
	private boolean isInitial() {
		return initial;
	}
	
	/**
	 * Reports only the shutdown flag: true until disconnect, even when none of the clients is
	 * connected.
	 */
	public boolean isConnected(){
		return !isShutDown;
	}
	
	@Override
	public synchronized void connect() {
		try{       
			if(initial)
				return;
			for(ServerInfo info:serverInfoList){
				LSocketClient sender = new LSocketClient();
				// For example, clientName "pool" and address hostA:9000 give the client name
				// "pool(hostA:9000)".
				sender.setClientName(this.clientName + "(" +  info + ")");
				sender.setHeartTime(heartTime);
				sender.setPackLenLen(packLenLen);
				sender.setRebindingTime(rebindingTime);
				sender.setTimeout(timeout);
				sender.setIp(info.getIp());
				sender.setPort(info.getPort());
				sender.addInCluster();
				sender.connect();
				clientList.add(sender);
			}
			this.initial = true;
		}
		catch(Exception e){
			// The failure is logged, not thrown; clients added before it stay in clientList.
			LogFactory.getLog().fatal(new StringBuilder("LMultiServerSocketClient[").append(clientName).append("] connect failed！").toString(), e);
		}
	}

	@Override
	public void init(Factory factory) {
		if(this.isInitial())
			return;
		String clientName = factory.getName();
		// Defaults when unset: timeout, heartTime and packLenLen 0, rebindingTime 5000
		// milliseconds; connect passes all of them on to each client.
		int timeout = factory.getInteger("timeout", 0);
		long heartTime = factory.getLong("heartTime", 0);
		int packLenLen = factory.getInteger("packLenLen", 0); 
		long rebindingTime = factory.getLong("rebindingTime", 5000);
		this.setPackLenLen(packLenLen);
		this.setTimeout(timeout);
		this.setHeartTime(heartTime);
		this.setRebindingTime(rebindingTime);
		this.setClientName(clientName);
		String[] addrArray = factory.getStringArray("address", null);
		if(addrArray != null)
			for(String address:addrArray){
				// "hostA:9000" splits into ["hostA", "9000"], giving port 9000; an entry without
				// ':' throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
				// NumberFormatException out of init.
				String[] addrInfo = address.split("[:]");
				this.serverInfoList.add(new ServerInfo(addrInfo[0], Integer.parseInt(addrInfo[1], 10)));
			}
		this.setClientName(clientName);
		this.connect();
	}
	
	/**
	 * Returns false, so the caller draws again, when the client is unconnected or throws
	 * RemoteException; any other exception propagates to the catch in send.
	 */
	private boolean sendByClient(byte[] bytes, LSocketClient client){
		try {
			if(!client.isConnected()){
				return false;
			}
			client.send(bytes);
		} catch (RemoteException e) {
			LogFactory.getLog().fatal(new StringBuilder("LSocketClient[").append(client).append("] send ").append(new String(bytes)).append(" fail!").toString());
			return false;
		}
		return true;
	}
	
	private LSocketClient getSender(){
		Random random = new Random();
		// nextInt needs a positive bound, so the list must not be empty; send checks this before
		// calling.
		int index = random.nextInt(clientList.size());
		return clientList.get(index);			
	}
	
	private boolean hasConnectedClient(){
		for(LSocketClient client:clientList)
			if(client.isConnected())
				return true;
		return false;
	}
	
	@Override
	public synchronized void send(byte[] bytes) throws RemoteException {
		if(!this.initial || isShutDown)
			throw new RemoteException("S05", new StringBuilder("LMultiServerSocketClient[").append(clientName).append("] not connect.").toString());
		// An empty list would make getSender throw, so it is rejected here first.
		if(clientList.size() == 0)
			throw new RemoteException("S05", new StringBuilder("No Client In LMultiServerSocketClient[").append(clientName).append("].").toString());
		try{
			LSocketClient sender;
			// Keeps drawing a random client until one accepts the bytes; the same unconnected client
			// may be drawn again. Once no client is connected, or isShutDown is set, the send fails.
			do{
				if(isShutDown || !hasConnectedClient())
					throw new RemoteException("S05", "no connected client");
				sender = getSender();
			}while(!sendByClient(bytes, sender));
		}
		catch(Exception e){
			// Every failure, including "no connected client", is rethrown with a message chosen
			// only by whether isShutDown is set.
			if(!isShutDown)
				throw new RemoteException("S05", StringUtils.concatenate("LMultiServerSocketClient[", clientName, "] send [", new String(bytes), "] Fail！"));
			else throw new RemoteException("S05", new StringBuilder("LMultiServerSocketClient[").append(clientName).append("] is shutdown..").toString());
		}
	}

	@Override
	public byte[] getRcvData() throws RemoteException {
		return null;
	}

	@Override
	public void disconnect() {
		// Set before the clients close, so a concurrent send stops drawing instead of looping over
		// closing clients.
		isShutDown = true;
		// Iterates over an array copy so that removing from clientList does not disturb the loop.
		for(LSocketClient sender:clientList.toArray(new LSocketClient[clientList.size()])){
			sender.disconnect();
			clientList.remove(sender);
			sender = null;
		} 
	}

	@Override
	public String toString() {
		return new StringBuilder("LMultiServerSocketClient[").append(this.clientName).append("]").toString();
	}


	private class ServerInfo{
		
		private String ip;
		
		private int port;
		
		private ServerInfo(String ip, int port) {
			this.ip = ip;
			this.port = port;
		}

		public String getIp() {
			return ip;
		}

		public int getPort() {
			return port;
		}

		@Override
		public String toString(){
			// Gives "ip:port"; String.valueOf prints "null" when ip is null.
			return new StringBuilder(String.valueOf(this.ip)).append(":").append(this.port).toString();
		}
		
	}

}
