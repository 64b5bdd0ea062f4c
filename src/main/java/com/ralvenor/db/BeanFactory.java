/*
 * Builds table beans for one database from the BeanFactory item under that database's config. When
 * the item is missing, beans are still created from their own class, just without init.
 */
package com.ralvenor.db;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.tools.log.LogFactory;

/**
 * Creates table beans for one database. Its config is the item named
 * com.ralvenor.db.BeanFactory inside the Database item; it may map a bean class to an
 * implementation and holds what the beans' init reads (e.g. the Crypt and Digest beans).
 */
public class BeanFactory {
	private final String	dbName;
	private Factory			factory;

	public static BeanFactory getBeanFactory(String dbName) {
		// Builds a new factory on each call, so the config is looked up again each time.
		return new BeanFactory(dbName);
	}

	public BeanFactory(String dbName) {
		this.dbName = dbName;
		Factory dbNode = SystemConfigFactory.getSystemFactory(Database.class);
		// Each lookup may yield null; factory then stays null and createBean falls back to plain
		// instances.
		Factory dbFactory = dbNode == null ? null : dbNode.getItemFactory(dbName);
		if (dbFactory != null) {
			factory = dbFactory.getItemFactory(BeanFactory.class);
		}
		if (factory == null) {
			LogFactory.getLog().debug("database [" + dbName + "] BeanFactory not found!");
		}
	}

	/**
	 * The configured implementation of beanClass, or else beanClass itself, created anew and,
	 * when the config exists, given it through init.
	 *
	 * @return the bean, or null when it cannot be created
	 */
	public <T extends BaseBean<T>> T createBean(Class<T> beanClass) {
		// A null from the config means no mapping, so beanClass itself is used.
		T bean = factory == null ? null : factory.getBean(beanClass);
		if (bean == null) {
			try {
				// Needs an accessible no-argument constructor; any failure is logged and gives
				// null.
				bean = beanClass.newInstance();
			} catch (Exception e) {
				LogFactory.getLog().error("create bean [" + beanClass.getName() + "] fail", e);
				return null;
			}
		}
		if (factory != null) {
			// init runs only with a config node, whether the bean came from the config or from
			// newInstance.
			bean.init(factory);
		}
		return bean;
	}

	public String toString() {
		return "BeanFactory[" + dbName + "]";
	}
}
