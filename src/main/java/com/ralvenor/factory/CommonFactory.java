/*
 * Keeps two static registries keyed by string: one maps keys to classes loaded by name and builds
 * a fresh instance on every lookup, the other holds one instance per key, created when it is
 * loaded. Loaders report success as a boolean and lookups return null for unknown keys or failed
 * construction, logging exceptions instead of throwing them.
 */
package com.ralvenor.factory;

import com.ralvenor.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonFactory {

    private static Map<String, Class>	   map			  = new HashMap<String, Class>();
    private static Map<String, Object> singletonMap = new ConcurrentHashMap<String, Object>();

    /**
     * clz only fixes T and the cast is unchecked, so a class of the wrong type fails with
     * ClassCastException at the caller's assignment, not here; a failing no-arg constructor is
     * logged and gives null.
     */
    public static <T> T getObjectClass(Class<T> clz, String key) {
    	try {
	        if (!map.containsKey(key)) {
	        	return null;
	        }
	        return (T) map.get(key).newInstance();
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    	}
    	return null;
    }

    /**
     * Every call for a key returns the same shared instance that loadSingletonClass built.
     */
    public static <T> T getSingletonClass(Class<T> clz, String key) {
    	try {
	        if (!singletonMap.containsKey(key)) {
	        	return null;
	        }
	        return (T) singletonMap.get(key);
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    	}
    	return null;
    }

    public static boolean loadObjectClass(Map<String, String> objectMap) {
    	try {
	        // Stops at the first entry that fails and returns false; entries loaded before it stay
	        // registered.
	        for(String key : objectMap.keySet()) {
	        	String value = objectMap.get(key);
	        	if (!loadObjectClass(key, value)) return false;
        	}
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    		return false;
    	}
        return true;
    }

    public static synchronized boolean loadObjectClass(String key, String clzName) {
    	try {
	        // A duplicate key keeps the first class and still returns true, so loading the same
	        // configuration twice succeeds.
	        if (map.containsKey(key)) {
	        	LogFactory.getLog().warn(CommonFactory.class, key+"对象配置已存在");
	            return true;
	        }
	        map.put(key, Class.forName(clzName));
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    		return false;
    	}
    	return true;
    }
    public static synchronized boolean loadSingletonClass(Map<String, String> objectMap) {
    	try {
	        for(String key : objectMap.keySet()) {
	        	if (singletonMap.containsKey(key)) {
		        	LogFactory.getLog().warn(CommonFactory.class, key+"单例配置已存在");
		            continue;
		        }
	        	String value = objectMap.get(key);
	            // The instance is created here at load time; a failure returns false and leaves
	            // the entries already put.
	            singletonMap.put(key, Class.forName(value).newInstance());
        	}
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    		return false;
    	}
        return true;
    }
    public static synchronized boolean loadSingletonClass(String key, String clzName) {
    	try {
	        if (singletonMap.containsKey(key)) {
	        	LogFactory.getLog().warn(CommonFactory.class, key+"单例配置已存在");
	            return true;
	        }
	        singletonMap.put(key, Class.forName(clzName).newInstance());
    	} catch (Exception e) {
    		LogFactory.getLog().error(CommonFactory.class, e);
    		return false;
    	}
    	return true;
    }
}
