/*
 * A plain holder for one name, value and type entry; nothing here interprets type, so turning an
 * entry into a bean is left to the code that reads it.
 */
package com.ralvenor.tools.style.xsd;

/**
 * A name and value; in version 1.0 a type "object" or "singleton" makes it a bean.
 */
public class Property {
	private String name;
	private String value;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
