/*
 * Collects fields in arrival order so their values can be read back by position or by name. init
 * does nothing and validate always accepts.
 */
package com.ralvenor.db.bean;

import com.ralvenor.common.resource.factory.Factory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class ArrayBean implements BaseBean<ArrayBean> {
	/**
	 * A duplicate name is appended again but overwrites its map entry. After encape("A",1) and
	 * encape("A",2), both get(0) and get(1) return 2.
	 */
	private List<String>		names	= new Vector<String>();
	private Map<String, Object>	values	= new HashMap<String, Object>();

	@Override
	public void encape(String fieldName, Object fieldValue) {
		names.add(fieldName);
		values.put(fieldName, fieldValue);
	}

	@Override
	public void init(Factory factory) {
	}

	public List listNames() {
		return names;
	}

	public Object get(int i) {
		return get(names.get(i));
	}

	public Object get(String name) {
		return values.get(name);
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public ArrayBean newInstance() {
		return new ArrayBean();
	}
}
