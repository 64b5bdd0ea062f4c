/*
 * Holds the state for both request and response roles in one object: remote address, response code
 * and text, and named parameters; parsing (encape) and copy are left to subclasses.
 */
package com.ralvenor.service;

import com.ralvenor.common.resource.impl.KeyValueResource;

import java.net.SocketAddress;

public abstract class Message implements Request, Response {

	private SocketAddress remoteAddr;
	private String respCode;
	private String respInfo;
	private KeyValueResource resource;
	
	public Message() {
		// Each message builds its own parameter store, so instances never share parameters.
		resource = new KeyValueResource();
	}
	
	public SocketAddress getRemoteAddr() {
		return remoteAddr;
	}
	
	public void setRemoteAddr(SocketAddress remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespInfo() {
		return respInfo;
	}

	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}

	public String getParameter(String key) {
		return resource.getString(key);
	}

	public String[] getParameterValue(String key) {
		return resource.getStringArray(key);
	}

	/**
	 * Single and array values go into the same store under the same key.
	 */
	public void setParameter(String key, String paramVal) {
		resource.setKV(key, paramVal);
	}

	public void setParameter(String key, String[] paramVals) {
		resource.setKV(key, paramVals);
	}

}
