/*
 * Adapts a FactoryResource node to the Factory interface and links it to the factory that created
 * it. All key/value reads and plain bean lookups go straight to the wrapped resource. What this
 * class adds is the init(this) call on Configurable beans and the building of child factories from
 * the resource's children. Each child gets this object as its parent, so the tree can be walked
 * upward through getParent as well as downward. A new wrapper is made on every child lookup, so
 * two lookups of the same name give distinct but equivalent Factory objects.
 */
package com.ralvenor.common.resource.factory;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.KVPair;
import com.ralvenor.common.resource.impl.FactoryResource;
import com.ralvenor.exception.BaseException;
import com.ralvenor.tools.log.LogFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class ResourceFactory implements Factory {

    /**
     * The configuration node that answers every lookup; it is never replaced after construction.
     */
    private final FactoryResource resource;
    /**
     * Null for top-level factories, such as those built by SystemConfigFactory.
     */
    private final Factory parent;

    public ResourceFactory(Factory parent, FactoryResource resource) {
        this.parent = parent;
        this.resource = resource;
    }

    public FactoryResource getResource() {
        return resource;
    }

    public String[] getStringArray(String name) {
        return getResource().getStringArray(name);
    }

    public String[] getStringArray(String name, String[] defaultValue) {
        return getResource().getStringArray(name, defaultValue);
    }

    public KVPair[] getByPrefix(String prefix) {
        return getResource().getByPrefix(prefix);
    }

    public String getString(String name) {
        return getResource().getString(name);
    }

    public String getString(String name, String defaultValue) {
        return getResource().getString(name, defaultValue);
    }

    public int getInteger(String name) {
        return getResource().getInteger(name);
    }

    public int getInteger(String name, int defaultValue) {
        return getResource().getInteger(name, defaultValue);
    }

    public int getInteger(String name, int radix, int defaultValue) {
        return getResource().getInteger(name, radix, defaultValue);
    }

    public long getLong(String name) {
        return getResource().getLong(name);
    }

    public long getLong(String name, long defaultValue) {
        return getResource().getLong(name, defaultValue);
    }

    public long getLong(String name, int radix, long defaultValue) {
        return getResource().getLong(name, radix, defaultValue);
    }

    public boolean getBoolean(String name) {
        return getResource().getBoolean(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return getResource().getBoolean(name, defaultValue);
    }

    public BigDecimal getDecimal(String name) {
        return getResource().getDecimal(name);
    }

    public BigDecimal getDecimal(String name, BigDecimal defaultValue) {
        return getResource().getDecimal(name, defaultValue);
    }

    /**
     * With initFlag set, the bean receives this factory through init. If init throws
     * BaseException, the error is logged and null is returned instead of the bean. A type with no
     * bean gives null.
     */
    public <T extends Configurable> T getBean(Class<T> cls, boolean initFlag) {
        // The resource returns a cached singleton when one is registered for the type, otherwise a
        // fresh instance of the first instance class.
        T config = getResource().getBean(cls);
        try {
            if (initFlag && config != null)
                config.init(this);
            return config;
        } catch (BaseException e) {
            LogFactory.getLog().fatal(
                    "Configurable Class[" + cls + "] init failed!", e);
            return null;
        }
    }

    public <T> T getBean(Class<T> cls) {
        return getResource().getBean(cls);
    }

    public <T> Class<T> getObjectClass(Class<T> cls) {
        return getResource().getObjectClass(cls);
    }

    public <T> List<T> getBeanList(Class<T> cls) {
        return getResource().getBeanList(cls);
    }

    public <T extends Configurable> List<T> getBeanList(Class<T> cls,
            boolean initFlag) {
        List<T> list = getResource().getBeanList(cls);
        try {
            if (initFlag) {
                // Each bean gets this factory. For singleton types the list is the one held by the
                // resource, so the same objects are initialised again on every call with initFlag
                // true.
                for (T config : list) {
                    config.init(this);
                }
                return list;
            } else
                return list;

        } catch (BaseException e) {
            LogFactory.getLog().fatal(
                    "Configurable List Class[" + cls + "] init failed!", e);
            // When any init fails the whole list is dropped, even though beans earlier in the list
            // have already been initialised.
            return new ArrayList<T>();
        }
    }

    public Enumeration<String> getKeys() {
        return getResource().getKeys();
    }

    public String[] getKeyArray() {
        return getResource().getKeyArray();
    }

    public boolean containsKey(String key) {
        return getResource().containsKey(key);
    }

    public Iterator<String> keyIterator() {
        return getResource().keyIterator();
    }

    public String getName() {
        return getResource().getName();
    }

    public Factory getParent() {
        return this.parent;
    }

    public Factory getItemFactory(String itemString) {
        // Looked up by exact name among the direct children only; deeper levels need repeated
        // calls.
        FactoryResource item = getResource().child(itemString);
        if (item == null) {
            LogFactory.getLog().debug(
                    new StringBuffer("child factory[").append(
                            itemString).append("] for factory[").append(
                            getName()).append("] not found!").toString());
            return null;
        }
        // Wrapped with this factory as parent so the child can reach back up the tree.
        return new ResourceFactory(this, item);
    }

    public Factory getItemFactory(Class cls) {
        // The child's configured name must equal the fully qualified class name, since getName
        // includes the package.
        return getItemFactory(cls.getName());
    }

    public Factory[] getItemFactoryArray() {
        FactoryResource[] rArray = getResource().children();
        // Yields a zero-length array instead of null so callers can loop directly.
        if (rArray == null || rArray.length == 0)
            return new Factory[0];

        Factory[] fArray = new Factory[rArray.length];
        for (int i = 0; i < rArray.length; i++) {
            // Order follows the order in which the resource added its children.
            fArray[i] = new ResourceFactory(this, rArray[i]);
        }
        return fArray;
    }

}
