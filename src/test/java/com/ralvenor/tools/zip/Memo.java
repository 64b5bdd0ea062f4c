/*
 * A bean with one text property, which ZipTest writes to a zip entry and reads back.
 */
package com.ralvenor.tools.zip;

import com.ralvenor.common.XmlNode;

/** An XML entry for ZipTest (Castor maps it by introspection). */
public class Memo implements XmlNode {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
