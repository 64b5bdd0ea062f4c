/*
 * Log4j HTML layout whose reported content type declares UTF-8 HTML.
 */
package com.ralvenor.tools.log.layout;

import org.apache.log4j.HTMLLayout;

public class UTF8HTMLLayout extends HTMLLayout {
	public String getContentType() {
		return "text/html;charset=UTF-8";
	}
}
