/*
 * Builds Dubbo consumer references from an XML classpath resource and hands out remote service
 * proxies by interface class. A lazily created singleton holds the config name, and initService
 * parses each customer element into ReferenceConfig objects, then resolves them into the services
 * map. getService reads that map and, for interfaces whose reference could not be built during
 * init, tries to build one on demand. desctoryService destroys the references and clears the
 * singleton, so the next getInstance call builds a fresh instance.
 */
package com.ralvenor.dubbo;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DubboCustomer {

	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile DubboCustomer dubboCustomer = null;

	/**
	 * The two flags move together: a successful init sets isInit true and isDistory false, destory
	 * reverses both, and destory does nothing while isDistory is already true.
	 */
	private boolean isInit = false;
    private boolean isDistory = true;

	private List<ReferenceConfig<Object>> referenceConfigs;

	/**
	 * Keyed by interface class, each entry holds the application, registries, interface and
	 * version needed to rebuild a reference whose creation failed during init.
	 */
	private Map<Class, Map<String, Object>> failReferenceConfigs;

	/**
	 * A concurrent map because getService reads it without holding the lock.
	 */
	private Map<Class, Object> services;

	private String configName;

	private DubboCustomer() {
	}

	public static DubboCustomer getInstance() {
		return getInstance("dubbo-customer.xml");
	}

	/**
	 * Only the first call creates the instance, so a configName passed later is ignored until
	 * destory clears the singleton; an empty name leaves configName null.
	 */
	public static DubboCustomer getInstance(String configName) {
		if (dubboCustomer == null) {
			synchronized (DubboCustomer.class) {
				if (dubboCustomer == null) {
					DubboCustomer customer = new DubboCustomer();
					if (StringUtils.isNotEmpty(configName)) {
						customer.configName = configName;
					}
					dubboCustomer = customer;
				}
			}
		}
		return dubboCustomer;
	}

    /**
     * Synchronized and guarded by isInit, so after one success, repeated or concurrent calls
     * return at once without parsing the file again.
     */
    private synchronized boolean init() {
        InputStream in = null;
        try {
            if (isInit) {
                return isInit;
            }
            LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化开始");
            SAXReader reader = new SAXReader();
            in = DubboCustomer.class.getResourceAsStream("/" + this.configName);
            LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化配置[路径=" + this.configName + "]");
            Document doc = reader.read(in);
            Element root = doc.getRootElement();
            List<Element> customerElements = root.elements("customer");
            // An empty list is only logged; the loop below then adds no references, and init can
            // still succeed with an empty services map.
            if (customerElements.size() < 1) {
                LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化失败！未找到customer节点");
            }
            this.referenceConfigs = new ArrayList<>();
            for (Element customerElement : customerElements) {
                try {
                    if (customerElement == null) {
                        LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化失败！未找到customer节点");
                        return false;
                    }
                    Element applicationElement = customerElement.element("application");
                    Element registryElement = customerElement.element("registry");
                    Element referencesElement = customerElement.element("references");
                    // Any missing child makes init return false without calling destory, so isInit
                    // stays false and a later call starts the whole parse over.
                    if ((applicationElement == null) || (registryElement == null) || (referencesElement == null)) {
                        LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化失败！未找到application，registry，references节点");
                        return false;
                    }
                    List<Element> referenceEles = referencesElement.elements();
                    if (referenceEles.size() < 1) {
                        LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化失败！references节点下没有配置reference[路径：" + this.configName + "]");
                        return false;
                    }
                    ApplicationConfig application = new ApplicationConfig();
                    application.setName(applicationElement.attributeValue("name"));
                    LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化配置[application.name=" + application.getName() + "]");
                    List<RegistryConfig> registries = getRegistries(registryElement.attributeValue("protocol"),
                            registryElement.attributeValue("address"));
                    // Class.forName sits outside the inner try, so an unknown interface name falls
                    // to the outer catch, which logs it and skips the rest of this customer
                    // element.
                    for (Element element : referenceEles) {
                        Class clazz = Class.forName(element.attributeValue("interface"));
                        try {
                            ReferenceConfig<Object> reference = new ReferenceConfig<>();
                            reference.setApplication(application);
                            reference.setRegistries(registries);
                            reference.setInterface(clazz);
                            reference.setVersion("1.0.0");
                            this.referenceConfigs.add(reference);
                        } catch (Exception e) {
                            LogFactory.getLog().error(this, clazz + "创建referenceCofig失败");
                            if (failReferenceConfigs == null) {
                                failReferenceConfigs = new HashMap<>();
                            }
                            Map<String, Object> configParam = new HashMap<>();
                            configParam.put("application", application);
                            configParam.put("registries", registries);
                            configParam.put("interface", clazz);
                            configParam.put("version", "1.0.0");
                            failReferenceConfigs.put(clazz, configParam);
                        }
                    }
                } catch (Exception e) {
                    LogFactory.getLog().error("DUBBO CUSTOMER 初始化失败！", e);
                }
            }
            // 获取服务
            this.services = new ConcurrentHashMap<Class, Object>();
            // referenceConfig.get() creates the proxy; an exception here reaches the outer catch,
            // which calls destory, so init returns false.
            for (ReferenceConfig<Object> referenceConfig : this.referenceConfigs) {
                Object service = referenceConfig.get();
                services.put(referenceConfig.getInterfaceClass(), service);
                LogFactory.getLog().debug(this, "DUBBO CUSTOMER 获取服务[service=" + referenceConfig.getInterfaceClass() + "]");
            }
            LogFactory.getLog().debug(this, "DUBBO CUSTOMER 初始化结束");
            this.isInit = true;
            this.isDistory = false;
        } catch (Exception e) {
            this.destory();
            LogFactory.getLog().error("DUBBO CUSTOMER 初始化失败！", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogFactory.getLog().error(this, e);
                }
            }
        }
        return isInit;
	}

    /**
     * Besides clearing state, this nulls the static singleton, so the next getInstance returns a
     * new, uninitialized object.
     */
    private boolean destory() {
        if (this.isDistory) {
            return this.isDistory;
        }
        dubboCustomer = null;
        this.referenceConfigs = null;
        this.failReferenceConfigs = null;
        this.services = null;
        this.isDistory = true;
        this.isInit = false;
        return true;
    }

	public boolean initService() {
		return init();
	}

	/**
	 * References are destroyed only when services is non-null; the method returns true in every
	 * case.
	 */
	public boolean desctoryService() {
        LogFactory.getLog().debug(this, "DUBBO CUSTOMER 销毁服务开始");
		if (this.services != null) {
			for (ReferenceConfig<Object> referenceConfig : this.referenceConfigs) {
				referenceConfig.destroy();
			}
		}
        this.destory();
        LogFactory.getLog().debug(this, "DUBBO CUSTOMER 销毁服务结束");
		return true;
	}

	/**
	 * Splitting with limit -1 keeps empty pieces, so "a:1,b:1," yields three registries, the last
	 * with an empty address. A null address throws, and the caller's catch handles it.
	 */
	private List<RegistryConfig> getRegistries(String protocol, String address) {
		List<RegistryConfig> list = new ArrayList<RegistryConfig>();
		String[] addressArray = address.split(",", -1);
        for (String tmpAddr : addressArray) {
            RegistryConfig registry = new RegistryConfig();
            registry.setProtocol(protocol);
            registry.setAddress(tmpAddr);
            LogFactory.getLog().debug(this,
                    "DUBBO CUSTOMER 初始化！[registry.protocol=" + registry.getProtocol() + "][registry.address=" + registry.getAddress() + "]");
            list.add(registry);
        }
		return list;
	}

	/**
	 * Returns null when init has not populated services, or when the class has neither a proxy nor
	 * a recorded failed config.
	 */
	@SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        if (this.services == null) {
            return null;
        }
        Object service = services.get(clazz);
        if (service != null) {
            return (T) service;
        }
        if (this.failReferenceConfigs == null) {
            return null;
        }
        Map<String, Object> configMap = this.failReferenceConfigs.get(clazz);
        if (configMap == null) {
            return null;
        }
		// Rechecks the map under the lock so that two threads retrying the same interface build
		// only one reference.
		synchronized (this) {
            service = services.get(clazz);
			if (service != null) {
				return (T) service;
			}
            // On success the new reference joins referenceConfigs, so desctoryService destroys it
            // too; on failure null is returned and the entry stays for another attempt.
            try {
                ReferenceConfig<Object> reference = new ReferenceConfig<>();
                reference.setApplication((ApplicationConfig) configMap.get("application"));
                reference.setRegistries((List<RegistryConfig>) configMap.get("registries"));
                reference.setInterface(clazz);
                reference.setVersion("1.0.0");
                this.referenceConfigs.add(reference);
                service = reference.get();
                services.put(reference.getInterfaceClass(), service);
                return (T) service;
            } catch (Exception e) {
                LogFactory.getLog().error(this, "再次获取服务" + clazz + "失败");
                return null;
            }
		}
	}
}
