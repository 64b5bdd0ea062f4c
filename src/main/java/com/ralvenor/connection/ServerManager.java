/*
 * Builds and controls servers configured under the Server node of the system config. getServer and
 * getAllServer look up child nodes, fetch the Server bean, set its name and call init; start,
 * restart and shutdown go through getServer again, and the All methods through getAllServer.
 * Missing nodes throw IllegalArgumentException rather than returning null.
 */
package com.ralvenor.connection;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.connection.server.Server;
import com.ralvenor.tools.asynchbeans.WorkManager;

/**
 * 服务器管理器
 */
public class ServerManager {
	
	
	
	/**
	 * 查找服务端对象
	 * @param serverName
	 * @return
	 */
	public static Server getServer(String serverName){
		Factory serverNode = SystemConfigFactory.getSystemFactory(Server.class);
		if(serverNode == null){
			throw new IllegalArgumentException("server node not found in system-config");
		}
		Factory itemNode = serverNode.getItemFactory(serverName);
		if(itemNode==null){
			throw new IllegalArgumentException("server ["+serverName+"] not found ");
		}
		Server server = itemNode.getBean(Server.class);
		// The name is set before init so init can already rely on it.
		server.setServerName(serverName);
		server.init(itemNode);
		return server;
	}
	
	
	/**
	 * 查找所有服务端
	 * @return
	 */
	public static Server[] getAllServer(){
		Factory serverNode = SystemConfigFactory.getSystemFactory(Server.class);
		if(serverNode == null){
			throw new IllegalArgumentException("server node not found in system-config");
		}
		// Array length equals the child count; j fills it in node order.
		Server[] serverArr = new Server[serverNode.getItemFactoryArray().length];
		int j = 0;
		for (Factory itemNode : serverNode.getItemFactoryArray()) {
			serverArr[j] = itemNode.getBean(Server.class);
			// Here the name comes from the node itself rather than from a caller argument.
			serverArr[j].setServerName(itemNode.getName());
			serverArr[j].init(itemNode);
			j++;
		}
		return serverArr;
	}
	
	/**
	 * 启动所有服务端
	 */
	public static void startAll(){
		for (Server server : getAllServer()) {
			WorkManager.getInstance().startWork(server);
		}
	}
	
	/**
	 * 启动服务端
	 * @param serverName
	 */
	public static void start(String serverName){
		Server server = getServer(serverName);
		WorkManager.getInstance().startWork(server);
	}
	
	/**
	 * 停止服务端
	 * @param serverName
	 */
	public static void shutdown(String serverName){
		Server server = getServer(serverName);
		if(server!=null){
			server.shutdown();
		}
	}
	
	/**
	 * 重启服务端
	 * @param serverName
	 */
	public static void restart(String serverName){
		Server server = getServer(serverName);
		if(server!=null){
			// The same object is shut down and then handed back to the WorkManager to run again.
			server.shutdown();
			WorkManager.getInstance().startWork(server);
		}
	}
	
	/**
	 * 停止所有服务端
	 */
	public static void shutdownAll(){
		for (Server server : getAllServer()) {
			server.shutdown();
		}
	}
	
	
}
