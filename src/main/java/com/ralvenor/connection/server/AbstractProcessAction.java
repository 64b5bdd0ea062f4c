/*
 * Base for ProcessAction implementations that stores the resource factory, server name and remote
 * address a server hands over, and gives them to subclasses through protected getters.
 * LMultiClientSocketServer sets all three on each new instance before calling service. Until a
 * setter runs, its getter returns null.
 */
package com.ralvenor.connection.server;

import com.ralvenor.common.resource.factory.Factory;

import java.net.SocketAddress;

/**
 * ProcessAction的实现抽象类
 */
public abstract class AbstractProcessAction<E extends AbstractProcessAction> implements ProcessAction<E> {
    /** 资源工厂 */
    private Factory factory;

    /** 服务器名称 */
    private String serverName;

    /** 远程地址 */
    private SocketAddress remoteAddr;

    /**
     * 构造方法
     */
    protected AbstractProcessAction() {
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenor.connection.server.ProcessAction#addResourceFactory(com.ralvenor.common.resource.
     * factory.Factory)
     */
    public void addResourceFactory(Factory factory) {
        this.factory = factory;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenor.connection.server.ProcessAction#setServerName(java.lang.String)
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvenor.connection.server.ProcessAction#setRemoteAddr(java.net.SocketAddress)
     */
    public void setRemoteAddr(SocketAddress remoteAddr) {
        // Each call overwrites the value, so the getter returns whatever was set last.
        this.remoteAddr = remoteAddr;
    }

    /**
     * 获取 factory
     * 
     * @return factory
     */
    protected Factory getFactory() {
        return factory;
    }

    /**
     * 获取 serverName
     * 
     * @return serverName
     */
    protected String getServerName() {
        return serverName;
    }

    /**
     * 获取 remoteAddr
     * 
     * @return remoteAddr
     */
    protected SocketAddress getRemoteAddr() {
        return remoteAddr;
    }
}
