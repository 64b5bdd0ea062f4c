/*
 * Bean with one text property, read and written through its getter and setter when documents are
 * built and parsed.
 */
package com.ralvenor.util;

import com.ralvenor.common.XmlNode;

/**
 * Test document for the XmlUtil round trip.
 */
public class Note implements XmlNode {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
