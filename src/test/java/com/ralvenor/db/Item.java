/*
 * Test bean for ITEM, built through newInstance and then filled column by column through encape.
 * encape matches column names case-insensitively and ignores other columns. init records the
 * factory's name in initFrom.
 */
package com.ralvenor.db;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.db.bean.BaseBean;

/**
 * Row of table ITEM (ID, NAME); a row named "bad" fails validate.
 */
public class Item implements BaseBean<Item> {
	private int		id;
	private String	name;
	String			initFrom;

	public Item() {
	}

	public Item(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void encape(String fieldName, Object fieldValue) {
		if ("ID".equalsIgnoreCase(fieldName)) {
			// ID may arrive as any Number type, so it is narrowed with intValue. A value that is
			// not a Number throws ClassCastException.
			id = ((Number) fieldValue).intValue();
		} else if ("NAME".equalsIgnoreCase(fieldName)) {
			name = (String) fieldValue;
		}
	}

	public void init(Factory factory) {
		initFrom = factory.getName();
	}

	public boolean validate() {
		return !"bad".equals(name);
	}

	public Item newInstance() {
		return new Item();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return id + ":" + name;
	}
}
