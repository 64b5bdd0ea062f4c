package com.ralvenor.tools.reports.doc;

import com.ralvenor.tools.reports.ReportManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Every method body is empty, so headers and data are discarded and transform writes nothing to
 * the target.
 */
public class DocReportManager implements ReportManager {

	@Override
	public void addData(String key, List<Object> beanList) {
		//待实现
	}

	@Override
	public void addHeader(String key, String value) {
		//待实现
	}

	@Override
	public void transform(String templateFileName, String targetFileName)
			throws IOException {
		//待实现
	}

	@Override
	public void transform(String templateFileName, OutputStream out)
			throws IOException {
		//待实现
	}

	@Override
	public void transform(InputStream in, String targetFileName)
			throws IOException {
		//待实现
	}

	@Override
	public void transform(InputStream in, OutputStream out) throws IOException {
		//待实现
	}
}
