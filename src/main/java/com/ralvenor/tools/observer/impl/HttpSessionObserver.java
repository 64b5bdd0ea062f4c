/*
 * HTTP observer whose connections carry the session info in both a cookie and a set-cookie request
 * header. setSessionInfo must be called before getConnection or equals, since both read
 * sessionInfo.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.HttpClient;
import com.ralvenor.tools.observer.SessionInfo;

public class HttpSessionObserver extends HttpObserver {

	private SessionInfo sessionInfo;
	
	/**
	 * 构造函数 
	 * @param url 地址
	 * @param timeout 超时时间
	 */
	public HttpSessionObserver(String url, int timeout) {
		super(url, timeout);
	}

	/**
	 * 描述 ：设置Session信息<br> 
	 * @param sessionInfo Session信息
	 */
	public void setSessionInfo(SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/** 获得连接 （构造Cookie头）<br> */
	@Override
	protected SendAndReceiveImpl getConnection() {
		// The cast requires the superclass connection to be an HttpClient; any other type throws
		// ClassCastException.
		HttpClient con = (HttpClient) super.getConnection();
		
		con.addRequestProperty("cookie", this.sessionInfo.toString());
		con.addRequestProperty("set-cookie", this.sessionInfo.toString());

		return con;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj.getClass() != this.getClass())
			return false;

		HttpSessionObserver other = (HttpSessionObserver) obj;

		// Two observers match when both the URL and the session info match. This object's
		// sessionInfo must be non-null.
		if (!this.getURL().equals(other.getURL()) || !this.sessionInfo.equals(other.sessionInfo))
			return false;
		else
			return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("HttpSessionObserver:Address=[").append(this.getURL()).append("];").toString();
	}
}
