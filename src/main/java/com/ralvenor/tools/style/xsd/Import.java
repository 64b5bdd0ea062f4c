/*
 * Holds the ref of one import entry; Root collects these in its importList.
 */
package com.ralvenor.tools.style.xsd;

/**
 * An imported config file, by its classpath path.
 */
public class Import {
	private String ref;

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
