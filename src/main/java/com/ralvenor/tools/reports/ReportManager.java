/*
 * Fills a report template with named header strings and named bean lists, then writes the result
 * through transform. Only the stream-to-stream transform has to be implemented. The file-name
 * forms open buffered file streams, hand them to that transform and close what they opened. A
 * stream passed in by the caller is left open.
 */
package com.ralvenor.tools.reports;

import com.ralvenor.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ReportManager {

	public void addHeader(String key,String value);
	
	public void addData(String key,List<Object> beanList);

	/**
	 * The file forms open the named files, run transform(InputStream, OutputStream) and close what
	 * they opened.
	 */
	public default void transform(String templateFileName,String targetFileName)throws IOException{
		// Both start as null so the finally block closes whatever was opened; if the target file
		// fails to open, the already opened template is still closed.
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new BufferedInputStream(new FileInputStream(templateFileName));
			out = new BufferedOutputStream(new FileOutputStream(targetFileName));
			transform(in,out);
		}finally{
			StreamUtil.close(in);
			StreamUtil.close(out);
		}
	}

	public default void transform(String templateFileName,OutputStream out)throws IOException{
		InputStream in = null;
		try{
			in = new BufferedInputStream(new FileInputStream(templateFileName));
			transform(in,out);
		}finally{
			StreamUtil.close(in);
		}
	}

	public default void transform(InputStream in,String targetFileName)throws IOException{
		OutputStream out = null;
		try{
			out = new BufferedOutputStream(new FileOutputStream(targetFileName));
			transform(in,out);
		}finally{
			StreamUtil.close(out);
		}
	}

	public void transform(InputStream in,OutputStream out)throws IOException ;

}
