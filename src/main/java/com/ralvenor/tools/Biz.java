package com.ralvenor.tools;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务基础信息
 * 存储业务处理过程中的属性、状态等基础信息
 */
public class Biz {
	/**
	 * This is a HashMap, so null keys and values are accepted and attribute order is not kept.
	 */
	private Map<String, Object> result;
	/**
	 * 响应信息
	 */
	private String respCode;
	private String respInfo;

	{
		this.result = new HashMap<String, Object>();
	}

	/**
	 * 设置属性
	 * @param name 属性key
	 * @param value 属性值
	 */
	public void setAttribute(String name, Object value) {
		// A value already stored under the same name is overwritten.
		this.result.put(name, value);
	}

	/**
	 * 设置返回码
	 * @param respCode 返回码
	 */
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	/**
	 * 设置返回信息
	 * @param respInfo 处理信息
	 */
	public void setRespInfo(String respInfo) {
		this.respInfo = respInfo;
	}

	public Object getAttribute(String name) {
		return this.result.get(name);
	}

	public String getRespCode() {
		return this.respCode;
	}

	public String getRespInfo() {
		return this.respInfo;
	}

	/**
	 * Returns the live map, so changes made through it are seen by getAttribute.
	 */
	public Map<String, Object> getResultMap() {
		return this.result;
	}

}
