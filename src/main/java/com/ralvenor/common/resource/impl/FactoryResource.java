/*
 * Holds one node of the factory configuration: named child nodes plus type-to-implementation
 * bindings, split into per-call instances and lazily created singletons. Bindings are added by
 * class name through addInstance and addSingleton, which resolve both names to classes
 * immediately. Lookups first run checkSingleton, which turns any pending singleton classes for the
 * type into objects and moves them from the pending map to the singleton map. Lookups then prefer
 * those singletons over instance classes. Lookup failures are logged and turned into null or an
 * empty list rather than thrown.
 */
package com.ralvenor.common.resource.impl;

import com.ralvenor.common.resource.AbstractResource;
import com.ralvenor.exception.BaseException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ClassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * resource的Factory类，用于管理所有的实例及item-factory
 */
public class FactoryResource extends AbstractResource {
	/**
	 * 本Resource的名称
	 */
	private String name;

	/**
	 * 子节点名称-->节点对照表
	 */
	private Map<String, FactoryResource> resourceMap = new HashMap<String, FactoryResource>();

	/**
	 * 子节点列表,用于返回数组
	 */
	private List<FactoryResource> itemResourceList = new ArrayList<FactoryResource>();

	/**
	 * 尚未初始化的单例类对照表,一个类型可对应多个实现类
	 */
	private Map<Class, List<Class>> singletonClassMap = new ConcurrentHashMap<Class, List<Class>>();

	/**
	 * 已经初始化的单例
	 */
	private final Map<Class, List<Object>> singletonMap = new ConcurrentHashMap<Class, List<Object>>();

	/**
	 * instance 实例类对照表
	 */
	private final Map<Class, List<Class>> instanceMap = new HashMap<Class, List<Class>>();

	public FactoryResource() {
		super();
	}

	/**
	 * 加入实例资源 ,绑定一个type和class对象
	 * 
	 * @param type
	 *            类型的类名
	 * @param className
	 *            实现类的类名
	 */
	protected final synchronized void addInstance(String type, String className) {
		LogFactory.getLog().debug("[instance]:" + type + "-->" + className);
		Class key = ClassUtil.getClass(type);
		Class value = ClassUtil.getClass(className);
		// Repeated bindings for a type are appended in order, so the first one added is what
		// getBean and getObjectClass return.
		List<Class> curList = instanceMap.get(key);
		if (curList == null) {
			curList = new ArrayList<Class>();
		}
		curList.add(value);
		instanceMap.put(key, curList);
	}

	/**
	 * 增加单例 ,绑定一个类型和单例实现类,首次获取时才创建实例
	 * 
	 * @param type
	 *            类型的类名
	 * @param className
	 *            实现类的类名
	 */
	protected final synchronized void addSingleton(String type, String className) {
		LogFactory.getLog().debug("[singleton(un-init)]:" + type + "-->" + className);
		Class key = ClassUtil.getClass(type);
		Class value = ClassUtil.getClass(className);
		// Same append rule as instances; the whole list becomes the type's singletons on first
		// lookup.
		List<Class> curList = singletonClassMap.get(key);
		if (curList == null) {
			curList = new ArrayList<Class>();
		}
		curList.add(value);
		singletonClassMap.put(key, curList);
	}

	/**
	 * 设置Resource的名称
	 * 
	 * @param name
	 */
	protected void setName(String name) {
		this.name = name;
	}

	/**
	 * 加入子factory资源,名称已存在时忽略
	 * 
	 * @param resource
	 */
	public void addItemResource(FactoryResource resource) {
		// The first child with a given name wins; later ones are dropped, keeping the map and the
		// list in step.
		if (this.resourceMap.containsKey(resource.getName())) {
			LogFactory.getLog().warn(this, "config[" + resource.getName() + "] has exists");
			return;
		}
		this.itemResourceList.add(resource);
		this.resourceMap.put(resource.getName(), resource);
	}

	/**
	 * 取得子factory
	 * 
	 * @param name
	 * @return 子factory,不存在时为null
	 */
	public FactoryResource child(String name) {
		return resourceMap.get(name);
	}

	/**
	 * 取得所有子factory
	 * 
	 * @return 子factory数组
	 */
	public FactoryResource[] children() {
		// The array is a fresh copy in insertion order, so changes to it do not affect the
		// children.
		FactoryResource[] array = new FactoryResource[itemResourceList.size()];
		itemResourceList.toArray(array);
		return array;
	}

	/**
	 * 检测类型是否有未初始化的单例,如果有,则进行初始化并放入单例中
	 * 
	 * @param type
	 * @throws BaseException
	 */
	private void checkSingleton(Class type) throws BaseException {
		try {
			List<Class> listSingletonClass = this.singletonClassMap.get(type);
			if (listSingletonClass != null) {
				// Locks on the Class object itself, and the re-read below keeps two threads from
				// both creating the singletons for one type.
				synchronized (type) {
					// double check
					listSingletonClass = this.singletonClassMap.get(type);
					LogFactory.getLog().debug("[singleton(init)]" + listSingletonClass);
					if (listSingletonClass != null) {
						List<Object> listobj = new ArrayList<Object>();
						for (Class singletonClass : listSingletonClass) {
							// Uses the no-argument constructor. If any class fails, the exception
							// leaves before the maps change, so the type stays pending and the
							// next lookup tries again.
							listobj.add(singletonClass.newInstance());
						}
						this.singletonMap.put(type, listobj);
						// Removed only after the objects are stored, so later lookups go straight
						// to the singleton map.
						this.singletonClassMap.remove(type);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new BaseException("S06", "CLASS INSTANCE FAIL", e);
		} catch (InstantiationException e) {
			throw new BaseException("S06", "CLASS INSTANCE FAIL", e);
		}
	}

	/**
	 * 
	 * 取得单个实例,如果要区别多实例,请使用getBeanList(Class)方法,获得所有实例
	 * 
	 * @param c
	 * @return 返回类型
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> c) {
		try {
			this.checkSingleton(c);
			List<Object> listObj = this.singletonMap.get(c);
			if (listObj != null && listObj.size() > 0) {
				// Singletons win over instance bindings; only when none exist is a new object
				// built per call from the first instance class.
				return (T) listObj.get(0);
			}
			List<Class> listClass = this.instanceMap.get(c);
			if (listClass != null && listClass.size() > 0) {
				Class implementclass = listClass.get(0);
				return (T) implementclass.newInstance();
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}

		// When a child node carries the class's name but no binding exists, the miss is logged as
		// a warning.
		if (this.resourceMap.containsKey(c.getName())) {
			LogFactory.getLog().warn("[property]/[type] for param [" + c.getName() + "] is empty,get object fail!");
		}
		return null;
	}

	/**
	 * 取得单实例的类 实例如果是单例，也只返回类定义，不返回实例对象。
	 * 
	 * @param c
	 *            要获取的类型
	 * @return 第一个实现类,不存在时为null
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public <T> Class<T> getObjectClass(Class<T> c) {
		try {
			this.checkSingleton(c);
			// Only instance bindings are consulted, so a type bound solely as a singleton gives
			// null, though the checkSingleton call above still creates its singletons.
			List<Class> listClass = this.instanceMap.get(c);
			if (listClass != null && listClass.size() > 0) {
				Class<T> obj = (Class<T>) listClass.get(0);
				LogFactory.getLog().debug("get object class:" + obj);
				return obj;
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return null;
	}

	/**
	 * 取得List 实例
	 * 
	 * @param clazz
	 * @return 返回类型
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getBeanList(Class<T> clazz) {
		try {
			this.checkSingleton(clazz);
			List<Object> listObj = this.singletonMap.get(clazz);
			if (listObj != null) {
				// The stored singleton list itself is returned, so callers share it; instance
				// bindings for the type are not added.
				List<T> list = (List<T>) listObj;
				LogFactory.getLog().debug("get singleton list:" + list);
				return list;
			}
			List<Class> listClass = this.instanceMap.get(clazz);
			if (listClass != null) {
				List<T> list = new ArrayList<T>();
				for (Class instanceClass : listClass) {
					// Fresh objects on every call, in binding order.
					list.add((T) instanceClass.newInstance());
				}
				return list;
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return new ArrayList<T>();
	}

	/**
	 * 取得List 类实例
	 * 
	 * @param t
	 * @return 返回类型
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	public <T> List<Class<T>> getObjectClassList(Class<T> t) {
		try {
			this.checkSingleton(t);
			// As with getObjectClass, singleton classes are not listed.
			List<Class> listClass = this.instanceMap.get(t);
			if (listClass != null) {
				List<Class<T>> classList = new ArrayList<Class<T>>();
				for (Class instanceClass : listClass) {
					classList.add(instanceClass);
				}
				return classList;
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
		}
		return new ArrayList<Class<T>>();
	}

	public String getName() {
		return name;
	}
}
