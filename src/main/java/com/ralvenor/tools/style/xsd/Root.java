/*
 * The top of the parsed config tree. version tells which entry format the file follows, configList
 * holds the top-level configs and importList the further files to load.
 */
package com.ralvenor.tools.style.xsd;

import java.util.ArrayList;
import java.util.List;

/**
 * The root element of a config file: its version, its configs and its imports.
 */
public class Root {
	private String version;
	private List<Config> configList = new ArrayList<Config>();
	private List<Import> importList = new ArrayList<Import>();

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Config> getConfigList() {
		return configList;
	}

	public void setConfigList(List<Config> configList) {
		this.configList = configList;
	}

	public List<Import> getImportList() {
		return importList;
	}

	public void setImportList(List<Import> importList) {
		this.importList = importList;
	}

	/**
	 * Index accessors over the import list; getImport follows List.get, so an index outside 0 to
	 * getImportCount()-1 throws IndexOutOfBoundsException.
	 */
	public int getImportCount() {
		return importList.size();
	}

	public Import getImport(int index) {
		return importList.get(index);
	}
}
