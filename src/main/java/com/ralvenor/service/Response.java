/*
 * Reply side; copy seeds it from the already parsed request.
 */
package com.ralvenor.service;

public interface Response {

	String getRespCode();

	void setRespCode(String respCode);

	String getRespInfo();

	void setRespInfo(String respInfo);
	
	void copy(Request req);
	
	void encape(String message);
	
	String toString();
	
}
