/*
 * Builds and reads XML fragments by string concatenation and text search, with no parser. The
 * toXmlNode overloads wrap a value in a named tag. The padded variants first pass the text to
 * ByteUtil with a charset, fill byte and length, then decode the result and wrap it. getNodeValue
 * extracts a tag's content, and its varargs form descends nested tags by feeding each result into
 * the next search.
 */
package com.ralvenor.util;

import com.ralvenor.exception.BaseException;
import com.ralvenor.tools.log.LogFactory;

import java.io.IOException;

public abstract class XmlNodeUtil {
	public static String toXmlNode(String name, String node)
			throws BaseException {
		// A null value yields an empty string rather than an empty element. The value is inserted
		// verbatim, so any markup inside it stays markup in the result.
		if (node == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(name).append(">");
		sb.append(node);
		sb.append("</").append(name).append(">");
		return sb.toString();
	}

	public static String toXmlNode(String name, byte[] node)
			throws BaseException {
		try {
			return toXmlNode(name, new String(node, "UTF-8"));
		} catch (IOException e) {
			LogFactory.getLog().error(e);
		}
		return "";
	}

	public static String toXmlNode(String name, Object node)
			throws BaseException {
		if (node == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(name).append(">");
		sb.append(node);
		sb.append("</").append(name).append(">");
		return sb.toString();
	}

	public static String toNextFillingXmlNode(String name, String node,
			int length, byte filling, String enc) throws BaseException {
		if (node == null)
			return "";
		byte[] padded = ByteUtil.nextFilling(node, enc, filling, length);
		return toXmlNode(name, new String(padded, java.nio.charset.Charset.forName(enc)));
	}

	public static String toPrevFillingXmlNode(String name, String node,
			int length, byte filling, String enc) throws BaseException {
		if (node == null)
			return "";
		byte[] padded = ByteUtil.prevFilling(node, enc, filling, length);
		return toXmlNode(name, new String(padded, java.nio.charset.Charset.forName(enc)));
	}

	public static String getNodeValue(String xml, String nodeName) {
		if (xml == null) {
			LogFactory.getLog().debug("xml is null!");
			return null;
		}
		int startPos = xml.indexOf("<" + nodeName + ">");
		if (startPos == -1) {
			LogFactory.getLog().debug("empty node[" + nodeName + "]");
			return null;
		}
		// lastIndexOf pairs the first opening tag with the last closing tag, so "<a><b>1</b></a>"
		// with name "a" gives "<b>1</b>": start 0 plus 3 is 3, and the end is 11.
		int endPos = xml.lastIndexOf("</" + nodeName + ">");
		if (endPos == -1) {
			LogFactory.getLog().debug("error xml node [" + nodeName + "]");
			return null;
		}
		// the closing tag is one character longer than the opening tag
		return xml.substring(startPos + ("</" + nodeName + ">").length() - 1, endPos);
	}

	public static String getNodeValue(String xml, String... names) {
		if (names == null || names.length == 0)
			return null;
		String v = xml;
		for (String name : names) {
			v = getNodeValue(v, name);
			if (v == null)
				return null;
		}
		return v;
	}
}
