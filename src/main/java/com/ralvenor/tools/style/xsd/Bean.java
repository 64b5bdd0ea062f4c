/*
 * A plain mutable holder with no checks, so any field stays null until it is set; Config keeps a
 * list of these next to its properties.
 */
package com.ralvenor.tools.style.xsd;

/**
 * A bean of version 2.0: the type it is looked up by (name), "instance" or "singleton" (type) and
 * its implementation (class).
 */
public class Bean {
	private String name;
	private String type;
	private String implClass;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}
}
