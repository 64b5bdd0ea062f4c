/*
 * Caches Castor Mapping objects by resource path, so each mapping file is parsed only once. The
 * cache lives for the JVM and is guarded by the class lock that getMapping takes.
 */
package com.ralvenor.util;

import com.ralvenor.exception.XmlException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.exolab.castor.mapping.Mapping;

/**
 * Castor mappings read from classpath resources, loaded once a path.
 */
public class MappingUtil {
	private static final Map<String, Mapping> mappings = new HashMap<String, Mapping>();

	private MappingUtil() {
	}

	/**
	 * @param resourcePath
	 *            a classpath resource; a leading "/" is the classpath root
	 * @throws XmlException
	 *             S13 when the resource is missing or is no mapping
	 */
	public static synchronized Mapping getMapping(String resourcePath) throws XmlException {
		Mapping mapping = mappings.get(resourcePath);
		if (mapping == null) {
			// Class.getResource reads a path without a leading "/" as relative to this class's
			// package.
			URL url = MappingUtil.class.getResource(resourcePath);
			if (url == null)
				throw new XmlException("S13", "mapping [" + resourcePath + "] not found", null);
			try {
				mapping = new Mapping();
				mapping.loadMapping(url);
			} catch (Exception e) {
				throw new XmlException("S13", "READ MAPPING [" + resourcePath + "] FAIL", e);
			}
			// The mapping is stored only after a successful load, so a path that failed is tried
			// again on the next call.
			mappings.put(resourcePath, mapping);
		}
		return mapping;
	}
}
