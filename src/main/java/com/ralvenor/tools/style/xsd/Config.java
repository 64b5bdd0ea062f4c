/*
 * A recursive node of a parsed config file: nested Config entries can hold their own properties,
 * beans and configs to any depth.
 */
package com.ralvenor.tools.style.xsd;

import java.util.ArrayList;
import java.util.List;

/**
 * A named config: its properties, beans and nested configs.
 */
public class Config {
	private String name;
	/**
	 * The lists start empty rather than null, so a config with no entries can be iterated at once;
	 * a setter can still replace a list with null.
	 */
	private List<Property> property = new ArrayList<Property>();
	private List<Bean> bean = new ArrayList<Bean>();
	private List<Config> config = new ArrayList<Config>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Property> getProperty() {
		return property;
	}

	public void setProperty(List<Property> property) {
		this.property = property;
	}

	public List<Bean> getBean() {
		return bean;
	}

	public void setBean(List<Bean> bean) {
		this.bean = bean;
	}

	public List<Config> getConfig() {
		return config;
	}

	public void setConfig(List<Config> config) {
		this.config = config;
	}
}
