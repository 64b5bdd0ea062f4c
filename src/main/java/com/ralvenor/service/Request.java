/*
 * Filled from raw text by encape, then read by parameter name.
 */
package com.ralvenor.service;

import java.net.SocketAddress;

public interface Request {

	SocketAddress getRemoteAddr();
	
	void encape(String message);
	
	String getParameter(String paramName);

	String[] getParameterValue(String paramName);
	
}
