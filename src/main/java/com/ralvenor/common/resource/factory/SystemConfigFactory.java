/*
 * Serves as the static entry point to system-level configuration. One XML loader, created when the
 * class is first initialised from the "config.file" attribute of the default access controller,
 * supplies named top-level factories. Each public lookup repeats the access check before reading,
 * then wraps the found resource in a ResourceFactory with no parent. The path variants walk from a
 * top-level factory down through item-factories, one name or class at a time.
 */
package com.ralvenor.common.resource.factory;

import com.ralvenor.common.AccessController;
import com.ralvenor.common.resource.ResourceLoader;
import com.ralvenor.common.resource.XmlResourceLoader;
import com.ralvenor.common.resource.impl.FactoryResource;

/**
 * 获取系统级别参数的Factory.<br>
 * 此factory的关键字一般会作为系统关键字存在
 */
public class SystemConfigFactory {

	/**
	 * system factory configurable
	 */
	private static final ResourceLoader loader;

	static {
		AccessController security = AccessController.useSystemDefaultController();
		security.checkAccess(SystemConfigFactory.class);
		// Built once; if the access check throws here, the class fails to initialise and cannot be
		// used.
		loader = new XmlResourceLoader(security.getAttribute("config.file"));
	}

	private SystemConfigFactory() {
	}

	/**
	 * 取得系统配置中指定名称的工厂
	 * 
	 * @param resourceName
	 *            工厂名称
	 * @return 返回工厂,不存在时为null
	 */
	public static Factory getSystemFactory(String resourceName) {
		AccessController security = AccessController.useSystemDefaultController();
		security.checkAccess(SystemConfigFactory.class);

		FactoryResource resource = getResourceLoader().getResource(resourceName);
		// A null parent marks the result as a root factory.
		return resource == null ? null : new ResourceFactory(null, resource);
	}

	/**
	 * 取得类cls所对应的配置的factory,此方法类似于getSystemFactory(String),只是参数不同,而且该参数传入的是一个类名<br>
	 * 将会取得名称是cls的类名的系统工厂.
	 * 
	 * @param cls
	 *            类
	 * @return 返回工厂,不存在时为null
	 */
	public static Factory getSystemFactory(Class cls) {
		return getSystemFactory(cls.getName());
	}

	/**
	 * 此方法是取得相对于系统表的工厂,返回多级item-factory,相当于多次调用<code>Factory.getItemFactory(String)</code>方法,获取例如:table中的driver,可以使用该方法
	 * <p>
	 * 例如:<br>
	 * <code>
	 * SystemConfigFactory.getItemFactory("table","driver");
	 * </code>相当于<code>
	 * SystemConfigFactory.getSystemFactory("table").getItemFactory("driver");</code>
	 * <p>
	 * 如果按照层级排列,请注意字符串的填写顺序,否则会返回null
	 * 
	 * @param pathItem
	 *            item-factory名称,循环调用Factory.getItemFactory
	 * @return 返回最后一个ItemFactory,如果中间任何一个为null,则会返回null
	 */
	public static Factory getItemFactory(String... pathItem) {
		Factory resource = null;
		for (String path : pathItem) {
			if (resource == null) {
				// Only the first element reaches this branch, since any null result returns at
				// once. For example, ("table","driver") resolves "table" here and "driver" as its
				// child.
				resource = getSystemFactory(path);
			} else {
				resource = resource.getItemFactory(path);
			}
			if (resource == null) {
				return null;
			}
		}
		// With no arguments the loop never runs and null is returned.
		return resource;
	}

	/**
	 * 与getItemFactory(String...)相同,使用各类的类名作为工厂名称
	 * 
	 * @param pathItem
	 *            各级工厂对应的类
	 * @return 返回最后一个ItemFactory,如果中间任何一个为null,则会返回null
	 */
	public static Factory getItemFactory(Class... pathItem) {
		Factory resource = null;
		for (Class path : pathItem) {
			if (resource == null) {
				resource = getSystemFactory(path);
			} else {
				resource = resource.getItemFactory(path);
			}
			if (resource == null) {
				return null;
			}
		}
		return resource;
	}

	/**
	 * 重新加载
	 */
	public static void reload() {
		getResourceLoader().reload();
	}

	public static ResourceLoader getResourceLoader() {
		return loader;
	}
}
