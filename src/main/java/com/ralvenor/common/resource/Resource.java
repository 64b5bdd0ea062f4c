package com.ralvenor.common.resource;

import com.ralvenor.common.KVPair;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * <p>
 * 说明: 自身持有属性配置的对象都可以实现该接口
 * </p>
 */
public interface Resource {

	/**
	 * 
	 * 功能: 获得属性值
	 * 
	 * @param name
	 * @return
	 */
	public String[] getStringArray(String name);

	/**
	 * 
	 * 功能: 获得属性值
	 * 
	 * @param name
	 * @param vDefault
	 * @return
	 */
	public String[] getStringArray(String name, String[] vDefault);

	/**
	 * 
	 * 功能: 获得属性值
	 * 
	 * @param name
	 * @return
	 */
	public KVPair[] getByPrefix(String name);

	/**
	 * 
	 * 功能: 获得字符值
	 * 
	 * @param name
	 * @return
	 */
	public String getString(String name);

	/**
	 * 
	 * 功能: 获得字符值
	 * 
	 * @param name
	 * @return
	 */
	public String getString(String name, String vDefault);

	/**
	 * 
	 * 功能: 返回整型的配置信息
	 * 
	 * @param name
	 * @return
	 */
	public int getInteger(String name);

	/**
	 * 
	 * 功能: 返回整型的配置信息
	 * 
	 * @param name
	 * @param vDefault
	 * @return
	 */
	public int getInteger(String name, int vDefault);

	/**
	 * 
	 * 功能: 返回整型的配置信息
	 * 
	 * @param name
	 * @param radix
	 *            进制
	 * @param vDefault
	 * @return
	 */
	public int getInteger(String name, int radix, int vDefault);

	/**
	 * 
	 * 功能:返回长整型的配置信息,默认为0
	 * 
	 * @param name
	 * @return
	 */
	public long getLong(String name);

	/**
	 * 
	 * 功能: 返回长整型的配置信息
	 * 
	 * @param name
	 * @param vDefault
	 * @return
	 */
	public long getLong(String name, long vDefault);

	/**
	 * 
	 * 功能: 返回长整型的配置信息
	 * 
	 * @param name
	 * @param radix
	 * @param vDefault
	 * @return
	 */
	public long getLong(String name, int radix, long vDefault);

	/**
	 * 
	 * 功能: 返回布尔的配置信息,默认为<code>false</code>,当值为<code>true</code>或<code>yes</code>的时候返回
	 * 
	 * @param name
	 * @return
	 */
	public boolean getBoolean(String name);

	/**
	 * 
	 * 功能: 返回布尔的配置信息,当值为<code>true</code>或<code>yes</code>的时候返回
	 * 
	 * @param name
	 * @param vDefault
	 * @return
	 */
	public boolean getBoolean(String name, boolean vDefault);

	/**
	 * 
	 * 功能: 返回浮点的配置信息, 如果没有返回<code>null</code>。
	 * 
	 * @param name
	 * @return
	 */
	public BigDecimal getDecimal(String name);

	/**
	 * 
	 * 功能: 返回浮点的配置信息
	 * 
	 * @param name
	 * @param vDefault
	 * @return
	 */
	public BigDecimal getDecimal(String name, BigDecimal vDefault);

	/**
	 * 
	 * 功能: 获取属性名称的枚举
	 * 
	 * @return
	 */
	public Enumeration<String> getKeys();

	/**
	 * 获取属性名称的遍历器
	 * 
	 * @return
	 */
	public Iterator<String> keyIterator();

	/**
	 * 获取key 的集合
	 * 
	 * @return
	 */
	public String[] getKeyArray();

	/**
	 * True once the name was added or set, even if it holds no values. The default-taking getters
	 * cannot tell an absent name from one whose value equals the default, so use this check for
	 * that.
	 */
	public boolean containsKey(String key);

	/**
	 * Each implementation supplies its own name. AbstractResource leaves this abstract.
	 */
	public String getName();
}
