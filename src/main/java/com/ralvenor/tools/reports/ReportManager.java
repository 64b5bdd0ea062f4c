package com.ralvenor.tools.reports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Header values and data lists are collected by key, then merged into a template when transform
 * runs.
 */
public interface ReportManager {

	public void addHeader(String key,String value);
	
	public void addData(String key,List<Object> beanList);

	public void transform(String templateFileName,String targetFileName)throws IOException;

	public void transform(String templateFileName,OutputStream out)throws IOException;

	public void transform(InputStream in,String targetFileName)throws IOException;

	public void transform(InputStream in,OutputStream out)throws IOException ;

}
