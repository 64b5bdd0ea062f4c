/*
 * Stores named configuration values, each name holding one or more strings, in a map for lookup
 * plus a list that keeps names in first-insertion order. Subclasses fill it through the
 * synchronized add and set methods. The public getters read the first value of a name and convert
 * it to int, long, boolean or BigDecimal, falling back to a caller default when the name is absent
 * or conversion fails.
 */
package com.ralvenor.common.resource;

import com.ralvenor.common.Enumerator;
import com.ralvenor.common.KVPair;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractResource implements Resource {
	private Map<String, KeyValuePair<String, String>>	keyValueMap	= new HashMap<String, KeyValuePair<String, String>>();
	private List<String>								keyList		= new Vector<String>();

	/**
	 * 
	 * 功能: 添加资源内容
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 */
	protected final synchronized void add(String name, String value) {
		LogFactory.getLog().debug("[param]:" + name + "=" + value);
		// Adding to an existing name passes the value to that pair's addValue instead of replacing
		// it, and keyList is left alone, so each name appears there once.
		if (this.keyValueMap.containsKey(name)) {
			KeyValuePair<String, String> pair = this.keyValueMap.get(name);
			pair.addValue(value);
		} else {
			KeyValuePair<String, String> pair = new KeyValuePair<String, String>(
					name, value);
			this.keyValueMap.put(name, pair);
			this.keyList.add(name);
		}
	}

	/**
	 * 
	 * 功能: 添加资源内容
	 * 
	 * @param name
	 *            属性名
	 * @param values
	 *            属性值集合
	 */
	protected final synchronized void add(String name, String values[]) {
		if (this.keyValueMap.containsKey(name)) {
			KeyValuePair<String, String> pair = this.keyValueMap.get(name);
			pair.addValue(values);
		} else {
			KeyValuePair<String, String> pair = new KeyValuePair<String, String>(
					name, values);
			this.keyValueMap.put(name, pair);
			this.keyList.add(name);
		}
	}

	/**
	 * 
	 * 功能: 设置属性值
	 * 
	 * @param name
	 *            属性名
	 * @param value
	 *            属性值
	 */
	protected final synchronized void set(String name, String value) {
		KeyValuePair<String, String> pair = new KeyValuePair<String, String>(
				name, value);
		// Unlike add, set replaces whatever values the name had; keyList gains the name only when
		// it is new, so a reset name keeps its original position.
		if (!this.keyValueMap.containsKey(name)) {
			this.keyList.add(name);
		}
		this.keyValueMap.put(name, pair);

	}

	/**
	 * 
	 * 功能: 设置属性值
	 * 
	 * @param name
	 *            属性名
	 * @param values
	 *            属性值
	 */
	protected final synchronized void set(String name, String values[]) {
		KeyValuePair<String, String> pair = new KeyValuePair<String, String>(
				name, values);
		if (!this.keyValueMap.containsKey(name)) {
			this.keyList.add(name);
		}
		this.keyValueMap.put(name, pair);
	}

	protected final KVPair<String, String> getNameValuePair(String name) {
		return this.keyValueMap.get(name);
	}

	public String[] getStringArray(String name) {
		return getStringArray(name, null);
	}

	public String[] getStringArray(String name, String[] vDefault) {
		KVPair<String, String> pair = getNameValuePair(name);
		if (pair == null) {
			return vDefault;
		}
		// The result is a new array, so changing its elements does not change the stored values.
		String[] valueArray = new String[pair.getValueSize()];
		pair.getValueList().toArray(valueArray);
		return valueArray;
	}

	public KVPair[] getByPrefix(String name) {
		List<KVPair> kvList = new ArrayList<KVPair>();
		// Matching is a case-sensitive startsWith over a snapshot of the keys in insertion order,
		// so the prefix "db." matches "db.url" but not "DB.url".
		for (String key : this.getKeyArray()) {
			if (key.startsWith(name)) {
				KVPair<String, String> kv = getNameValuePair(key);
				if (kv != null) {
					kvList.add(kv);
				}
			}
		}
		return kvList.toArray(new KVPair[kvList.size()]);
	}

	public String getString(String name) {
		String[] values = getStringArray(name, null);
		// Only the first value counts, and a name stored with an empty array reads as absent.
		if (values == null || values.length == 0)
			return null;
		return values[0];
	}

	public String getString(String name, String vDefault) {
		String value = getString(name);
		return value == null ? vDefault : value;
	}

	public int getInteger(String name) {

		return getInteger(name, 0);
	}

	public int getInteger(String name, int vDefault) {
		return getInteger(name, 10, vDefault);
	}

	/**
	 * The value is trimmed, so " 12 " gives 12. A parse failure such as "1x"
	 * is logged and vDefault is returned.
	 */
	public int getInteger(String name, int radix, int vDefault) {
		// With radix 16 the value "ff" gives 255, while the decimal value "99999999999" overflows
		// int, so this returns vDefault although getLong would parse it.
		String s = this.getString(name, null);
		if (s == null)
			return vDefault;
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return vDefault;
	}

	public long getLong(String name) {
		return getLong(name, 0L);
	}

	public long getLong(String name, long vDefault) {
		return getLong(name, 10, vDefault);
	}

	public long getLong(String name, int radix, long vDefault) {
		// Follows the same rules as getInteger, but with the long range.
		String s = this.getString(name, null);
		if (s == null)
			return vDefault;
		try {
			return Long.parseLong(s.trim(), radix);
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return vDefault;
	}

	public boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean vDefault) {
		String s = this.getString(name, null);
		if (s == null)
			return vDefault;
		// The value is not trimmed, and anything other than true or yes, in any letter case, gives
		// false rather than vDefault, so " yes" and "1" both give false.
		return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}

	public BigDecimal getDecimal(String name) {
		return getDecimal(name, null);
	}

	public BigDecimal getDecimal(String name, BigDecimal vDefault) {
		String s = this.getString(name, null);
		// An empty value is treated like a missing one; otherwise the trimmed text is parsed, so
		// "1.50" keeps scale 2.
		if (StringUtils.isEmpty(s)) {
			return vDefault;
		}
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return vDefault;
	}

	public Enumeration<String> getKeys() {
		return new Enumerator<String>(this.keyList);
	}

	public Iterator<String> keyIterator() {
		// Iterates the live key list, whereas getKeyArray returns a copy.
		return this.keyList.iterator();
	}

	public String[] getKeyArray() {
		String[] keyArray = new String[this.keyList.size()];
		this.keyList.toArray(keyArray);
		return keyArray;
	}

	public boolean containsKey(String key) {
		return this.keyValueMap.containsKey(key);
	}
}
