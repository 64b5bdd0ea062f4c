/*
 * Fills an Excel template through the jxls XLSTransformer, putting headers and bean lists into one
 * parameter map that the template reads by key. The file-name transforms open buffered streams,
 * delegate to the stream form and close them in finally. Every form turns any non-IO exception
 * into an IOException.
 */
package com.ralvenor.tools.reports.xls;

import com.ralvenor.tools.reports.ReportManager;
import com.ralvenor.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 关于Exception：
 * transform函数会抛出异常，是因为net.sf.jxls.transformer.XLSTransformer.transformXLS()函数会定义抛出Exception，
 * 为了防止异常外泄，所以做了统一处理，全部转化为IOException。
 */
public class XlsReportManager implements ReportManager {

	/**
	 * Headers and lists share this map, so if one key is added through both addHeader and addData,
	 * only the later value is kept.
	 */
	private Map<String, Object> paramMap;

	public XlsReportManager(){
		paramMap = new HashMap<String, Object>();
	}

	public void addHeader(String key,String value){
		paramMap.put(key, value);
	}

	public void addData(String key,List<Object> beanList){
		paramMap.put(key, beanList);
	}


	public void transform(String templateFileName,String targetFileName)throws IOException{
		InputStream in = null;
		OutputStream out = null;
		try{
			in = new BufferedInputStream(new FileInputStream(templateFileName));
			out = new BufferedOutputStream(new FileOutputStream(targetFileName));
			transform(in,out);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}finally{
			StreamUtil.close(in);
			StreamUtil.close(out);
		}
	}

	public void transform(String templateFileName,OutputStream out)throws IOException{
		InputStream in = null;
		try{
			in = new BufferedInputStream(new FileInputStream(templateFileName));
			transform(in,out);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}finally{
			StreamUtil.close(in);
		}
	}

	public void transform(InputStream in,String targetFileName)throws IOException {
		OutputStream out = null;
		try{
			out = new BufferedOutputStream(new FileOutputStream(targetFileName));
			transform(in,out);
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}finally{
			StreamUtil.close(out);
		}
	}

	public void transform(InputStream in,OutputStream out)throws IOException {
		try{
			// Reads the template from in and evaluates it against paramMap; the resulting workbook
			// is written to out, which is flushed but left open for the caller.
			Workbook wk = new XLSTransformer().transformXLS(in, paramMap);//transformXLS声明抛出Exception。
			wk.write(out);
			out.flush();
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}
	}

}
