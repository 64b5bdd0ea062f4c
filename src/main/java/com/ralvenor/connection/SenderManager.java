/*
 * Resolves a named Sender from the Sender node of the system config: the named child node yields
 * the bean, which is initialised with that same node before return. A missing Sender node throws
 * RemoteException S05, while a missing or beanless child is logged and yields null.
 */
package com.ralvenor.connection;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;

/**
 * 消息管理器
 */
public class SenderManager {
	
	
	
	/**
	 * 查找消息发送器
	 * @param senderName
	 * @return
	 */
	public static Sender getSender(String senderName) throws RemoteException{
		Factory sendNode = SystemConfigFactory.getSystemFactory(Sender.class);
		if(sendNode == null){
			throw new RemoteException("S05", "Sender Node not found in system-config");
		}
		Factory itemNode = sendNode.getItemFactory(senderName);
		if(itemNode!=null){
			Sender sender = itemNode.getBean(Sender.class);
			if(sender!=null){
				// init gets the item node so the sender reads its own settings from it.
				sender.init(itemNode);
				LogFactory.getLog().debug("use sender["+senderName+"]!");
				return sender;
			}
		}
		LogFactory.getLog().error("sender["+senderName+"] not found!");
		return null;
	}
	
	/**
	 * 查找消息发送器
	 * 如果找不到，则使用默认的发送器
	 * @param senderName
	 * @param defaultSenderName
	 * @return
	 */
	public static Sender getSender(String senderName, String defaultSenderName) throws RemoteException{
		Factory sendNode = SystemConfigFactory.getSystemFactory(Sender.class);
		if(sendNode == null){
			throw new RemoteException("S05", "Sender Node not found in system-config");
		}
		Factory itemNode = sendNode.getItemFactory(senderName);
		if(itemNode!=null){
			Sender sender = itemNode.getBean(Sender.class);
			if(sender!=null){
				sender.init(itemNode);
				LogFactory.getLog().debug("use sender["+senderName+"]!");
				return sender;
			}
		}
		// Fallback runs only with a non-null default; e.g. getSender("sms","mail") with no sms
		// entry logs an error, then tries mail, and returns null if that fails too.
		if(defaultSenderName!=null){
			LogFactory.getLog().error("sender["+senderName+"] not found!use default ["+defaultSenderName+"]");
			itemNode = sendNode.getItemFactory(defaultSenderName);
			if(itemNode!=null){
				Sender sender = itemNode.getBean(Sender.class);
				if(sender!=null){
					sender.init(itemNode);
					LogFactory.getLog().debug("use sender["+defaultSenderName+"]!");
					return sender;
				}
			}
			LogFactory.getLog().error("default sender["+defaultSenderName+"] not found!");
		}else{
			LogFactory.getLog().error("sender["+senderName+"] not found!");
		}
		// Reached when neither name resolved; callers must check for null.
		return null;
	}
	
	
	
}
