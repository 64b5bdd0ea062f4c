/*
 * Contract for a verification image that holds a code, reports its width and height, and writes
 * itself to a stream.
 */
package com.ralvenor.tools.image;

import java.io.IOException;
import java.io.OutputStream;

/**
 * verfiry Image Interface
 * 
 * 
 */
public interface VerifyImage {
	public void display(OutputStream output) throws IOException;
	
	public int width();
	
	public int height();
	
	public String getVerifyCode();
	
	public void setVerifyCode(String code);
}
