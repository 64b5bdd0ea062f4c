/*
 * Log4j HTML layout that reports its content type as GBK-encoded HTML.
 */
package com.ralvenor.tools.log.layout;

import org.apache.log4j.HTMLLayout;

public class GBKHTMLLayout extends HTMLLayout{
	public String getContentType() {
		return "text/html;charset=GBK";
	}
}
