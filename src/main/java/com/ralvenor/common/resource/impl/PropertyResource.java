/*
 * Loads a properties-style text file from the classpath at construction time into the inherited
 * key/value store, parsing each line by hand.
 */
package com.ralvenor.common.resource.impl;

import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 将classpath中的properties文件读入为key-value resource.
 */
public class PropertyResource extends KeyValueResource {

	public PropertyResource(String resourcePath) {
		super();
		init(resourcePath);
	}

	/**
	 * 初始化
	 * 
	 * @param resourcePath
	 */
	private void init(String resourcePath) {
		BufferedReader bf = null;
		try {
			LogFactory.getLog().debug(this, "resource=[" + resourcePath + "]");
			// Resolved relative to this class's package unless the path starts with a slash.
			InputStream in = PropertyResource.class.getResourceAsStream(resourcePath);
			if (in == null) {
				throw new IOException("resource [" + resourcePath + "] not found");
			}
			// ISO-8859-1 maps each byte to one character; no escapes or line continuations are
			// processed.
			bf = new BufferedReader(new InputStreamReader(in, "8859_1"));
			LogFactory.getLog().debug(
					"-------------- [" + resourcePath + "] ------begin-----");
			String line = null;
			while ((line = bf.readLine()) != null) {
				LogFactory.getLog().debug(line);
				if (StringUtils.isEmpty(line)) {// 行为空时跳过不处理
					continue;
				}
				line = line.trim(); // 去除前后的空格
				if (line.startsWith("--") || line.startsWith("#")) { // 略过properties注释
					continue;
				}
				int index = line.indexOf("=");
				// Split at the first '=', so "a = b=c" stores key "a" with value "b=c".
				if (index == -1 || index == 0) { // 不含等号或第一个位置是= 均跳过.
					continue;
				}
				String key = line.substring(0, index);
				String value = line.substring(index + 1);
				this.add(key.trim(), value.trim());
			}
			LogFactory.getLog().debug(
					"-------------- [" + resourcePath + "]------end-----");
		} catch (IOException e) {
			// A missing or unreadable file is only logged; the constructor still returns, keeping
			// whatever lines were read.
			LogFactory.getLog().fatal(e);
		} finally {
			StreamUtil.close(bf);
		}

	}

	public String getResourceName() {
		return "PropertyResource";
	}
}
