/*
 * Registry of FactoryResource objects keyed by name, looked up by a string or by a class's fully
 * qualified name; subclasses fill it through addResource and rebuild it in reload.
 */
package com.ralvenor.common.resource;

import com.ralvenor.common.resource.impl.FactoryResource;
import com.ralvenor.tools.log.LogFactory;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public abstract class ResourceLoader {
	private Map<String, FactoryResource>	resourceMap	= new Hashtable<String, FactoryResource>(
																25, 1.0f);

	public abstract void reload();

	protected void clearResource() {
		this.resourceMap.clear();

	}

	protected void addResource(String name, FactoryResource resource) {
		// A second resource under an existing name is not stored; its children are merged into the
		// first one through addItemResource.
		if (this.resourceMap.containsKey(name)) {
			FactoryResource oldResource = this.resourceMap.get(name);
			FactoryResource[] children = resource.children();
			for (int i = 0; i < children.length; i++) {
				oldResource.addItemResource(children[i]);
			}
		} else {
			LogFactory.getLog().debug("type=[" + name + "]");
			this.resourceMap.put(name, resource);
		}
	}

	public FactoryResource[] getResouorce() {
		FactoryResource[] resource = new FactoryResource[this.resourceMap
				.size()];
		// The array is a snapshot whose order follows Hashtable iteration, not insertion.
		this.resourceMap.values().toArray(resource);
		return resource;
	}

	public FactoryResource getResource(Class vClass) {
		return getResource(vClass.getName());
	}

	public FactoryResource getResource(String vClassName) {
		return this.resourceMap.get(vClassName);
	}

	public Set<String> getFactoryNames() {
		// The returned set is a live view of the map's keys, so later loads and clears show
		// through it.
		return resourceMap.keySet();
	}
}
