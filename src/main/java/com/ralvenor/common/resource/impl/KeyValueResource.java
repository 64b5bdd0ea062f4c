/*
 * Exposes the inherited add and set operations of AbstractResource as public methods, so string
 * and string-array values can be filled in from outside.
 */
package com.ralvenor.common.resource.impl;

import com.ralvenor.common.resource.AbstractResource;

/**
 * key-value 类型Resource.
 * <p>
 * 存储的值为String或者String[].
 */
public class KeyValueResource extends AbstractResource {

	public KeyValueResource() {
		super();
	}

	public void addKV(String key, String value) {
		super.add(key, value);
	}

	public void addKV(String key, String[] value) {
		super.add(key, value);
	}

	public void setKV(String key, String value) {
		super.set(key, value);
	}

	public void setKV(String key, String[] value) {
		super.set(key, value);
	}

	public String getName() {
		// A fixed name shared by every instance.
		return "KeyValueResource";
	}

}
