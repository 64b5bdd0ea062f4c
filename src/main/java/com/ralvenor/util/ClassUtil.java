/*
 * Resolves classes by name, trying the thread's context loader first and Class.forName as the
 * fallback. It then builds instances, or maps bean accessor methods by property name with the
 * first letter lowercased. The getter and setter maps scan only public methods, inherited ones
 * included, and a LinkedHashMap keeps the order in which they are found.
 */
package com.ralvenor.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reflection helpers: classes and instances by name, bean getters and setters.
 */
public class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * The class of that name, loaded through the context class loader first.
	 * 
	 * @throws IllegalArgumentException
	 *             when no such class exists
	 */
	public static Class getClass(String className) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				// A miss in the context loader is swallowed so the fallback below can try this
				// class's own loader; only a second miss becomes an IllegalArgumentException.
				try {
					return Class.forName(className, true, loader);
				} catch (ClassNotFoundException e) {
				}
			}
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("class [" + className + "] not found", e);
		}
	}

	/**
	 * A new instance of that class through its no-argument constructor.
	 */
	public static Object forName(String className) throws Exception {
		// Class.newInstance rethrows any exception from the constructor, checked ones included,
		// which is why this overload declares Exception.
		return getClass(className).newInstance();
	}

	/**
	 * A new instance of that class through the constructor with those parameter types.
	 * 
	 * @throws IllegalArgumentException
	 *             when the class or the constructor is missing or the constructor fails
	 */
	public static Object forName(String className, Class[] paramTypes, Object... args) {
		try {
			return getClass(className).getConstructor(paramTypes).newInstance(args);
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("create [" + className + "] fail", e);
		}
	}

	/**
	 * Public getters (getX() and isX() with no parameter) by property name, getClass left out.
	 */
	public static Map<String, Method> fetchBeanGetter(Class<?> cls) {
		Map<String, Method> map = new LinkedHashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			String name = m.getName();
			if (m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())
					|| m.getReturnType() == void.class || "getClass".equals(name))
				continue;
			// A name such as "isURL" maps to "uRL"; when getX and isX both exist, whichever
			// getMethods returns later replaces the other in the map.
			if (name.startsWith("get") && name.length() > 3)
				map.put(property(name.substring(3)), m);
			else if (name.startsWith("is") && name.length() > 2)
				map.put(property(name.substring(2)), m);
		}
		return map;
	}

	/**
	 * Public setters (setX with one parameter) by property name.
	 */
	public static Map<String, Method> fetchBeanSetter(Class<?> cls) {
		Map<String, Method> map = new LinkedHashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			String name = m.getName();
			if (m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
					&& name.startsWith("set") && name.length() > 3)
				map.put(property(name.substring(3)), m);
		}
		return map;
	}

	private static String property(String name) {
		// Only the first character is lowercased, so "Name" becomes "name"; callers check the
		// length first, so an empty string never reaches here.
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
