/*
 * Publishes Dubbo service implementations described in an XML classpath resource. A lazily created
 * singleton holds the config name. export runs init, which reads one provider element into shared
 * application, registry and protocol configs plus one ServiceConfig per service entry, and then
 * exports each one in order. If any export fails, the ones already exported are unexported and the
 * state is cleared. unexport withdraws the services and clears state through destory.
 */
package com.ralvenor.dubbo;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DubboProvider {

	/**
	 * Declared volatile so the double-checked locking in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile DubboProvider dubboProvider = null;

	/**
	 * init sets isInit true and isDistory false only after every service config is built; destory
	 * sets them back and skips its work when isDistory is already true.
	 */
	private boolean isInit = false;

	private boolean isDistory = true;

	private ApplicationConfig application;

	private List<RegistryConfig> registries;

	private ProtocolConfig protocol;

	/**
	 * Filled by init in the order of the services child elements, and export and unexport walk it
	 * in that same order.
	 */
	private List<ServiceConfig<Object>> services;

	private String configName;

	private DubboProvider() {
	}

	public static DubboProvider getInstance() {
        return getInstance("dubbo-provider.xml");
	}

	/**
	 * Only the first call creates the instance, so later configName arguments are ignored; an
	 * empty name leaves configName null.
	 */
	public static DubboProvider getInstance(String configName) {
		if (dubboProvider == null) {
			synchronized (DubboProvider.class) {
				if (dubboProvider == null) {
					DubboProvider provider = new DubboProvider();
					if (StringUtils.isNotEmpty(configName)) {
						provider.configName = configName;
					}
					dubboProvider = provider;
				}
			}
		}
		return dubboProvider;
	}

	/**
	 * 避免多次初始化乱入
	 *
	 * @return 初始化结果
	 */
    private synchronized boolean init() {
        // Synchronized so concurrent export calls cannot parse and build configs twice; once
        // isInit is true, the method returns at once.
        InputStream in = null;
        try {
            LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化开始");
            if (this.isInit) {
                return this.isInit;
            }
            SAXReader reader = new SAXReader();
            in = DubboProvider.class.getResourceAsStream("/" + this.configName);
            LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化配置[路径：" + this.configName + "]");
            Document doc = reader.read(in);
            Element root = doc.getRootElement();
            Element providerElement = root.element("provider");
            // Missing elements return false before any field is assigned, and the stream is still
            // closed in finally.
            if (providerElement == null) {
                LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化失败！缺少provider节点[路径：" + this.configName + "]");
                return false;
            }
            Element applicationElement = providerElement.element("application");
            Element registryElement = providerElement.element("registry");
            Element protocolElement = providerElement.element("protocol");
            Element servicesElement = providerElement.element("services");
            if ((applicationElement == null) || (registryElement == null) || (protocolElement == null) || (servicesElement == null)) {
                LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化失败！缺少application，registry，protocol，services节点[路径：" + this.configName + "]");
                return false;
            }
            List<Element> serviceEles = servicesElement.elements();
            if (serviceEles.size() < 1) {
                LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化失败！services节点下没有配置service[路径：" + this.configName + "]");
                return false;
            }
            this.application = new ApplicationConfig();
            this.application.setName(applicationElement.attributeValue("name"));
            LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化！[application.name=" + this.application.getName() + "]");
            this.registries = getRegistries(registryElement.attributeValue("protocol"),
                    registryElement.attributeValue("address"));
            LogFactory.getLog().debug(this,
                    "DUBBO PROVIDER 初始化！[registry.protocol=" + registryElement.attributeValue("protocol") + "][registry.address="
                            + registryElement.attributeValue("address") + "]");
            this.protocol = new ProtocolConfig();
            this.protocol.setName(protocolElement.attributeValue("name"));
            // port and threads go through Integer.parseInt, so a missing or non-numeric attribute
            // throws NumberFormatException, which the catch below logs before init returns false.
            this.protocol.setPort(Integer.parseInt(protocolElement.attributeValue("port")));
            this.protocol.setThreadpool(protocolElement.attributeValue("threadpool"));
            this.protocol.setThreads(Integer.parseInt(protocolElement.attributeValue("threads")));
            LogFactory.getLog().debug(this,
                    "DUBBO PROVIDER 初始化！[protocol.name=" + this.protocol.getName() + "][protocol.port=" + this.protocol.getPort()
                            + "][protocol.threadpool=" + this.protocol.getThreadpool() + "][protocol.threads=" + this.protocol.getThreads() + "]");
            this.services = new ArrayList<ServiceConfig<Object>>();
            for (Element element : serviceEles) {
                // The class attribute names the implementation, created through its no-arg
                // constructor; the interface attribute names the published type. An unknown name
                // or a failing constructor ends init through the catch.
                Class<?> clazz = Class.forName(element.attributeValue("class"));
                ServiceConfig<Object> service = new ServiceConfig<Object>();
                service.setApplication(this.application);
                service.setRegistries(this.registries);
                service.setProtocol(this.protocol);
                service.setInterface(Class.forName(element.attributeValue("interface")));
                service.setRef(clazz.newInstance());
                // The version is fixed at "1.0.0", the same value DubboCustomer sets on its
                // references. Each numeric attribute below (timeout, retries, delay, executes,
                // connections) must be present, because parseInt on a missing one throws and ends
                // the whole init.
                service.setVersion("1.0.0");
                // 负载均衡策略，可选值：random,roundrobin,leastactive，分别表示：随机，轮循，最少活跃调用
                service.setLoadbalance(element.attributeValue("loadbalance"));
                // 远程服务调用超时时间(毫秒)
                service.setTimeout(Integer.parseInt(element.attributeValue("timeout")));
                // 远程服务调用重试次数，不包括第一次调用，不需要重试请设为0
                service.setRetries(Integer.parseInt(element.attributeValue("retries")));
                // 集群容错模式，可选值：failover,failfast,failsafe,failback，分别表示：失败自动切换，快速失败，失败安全，失败自动恢复
                service.setCluster(element.attributeValue("cluster"));
                // 延迟注册服务时间(毫秒)
                service.setDelay(Integer.parseInt(element.attributeValue("delay")));
                // 服务提供者每服务每方法最大可并行执行请求数
                service.setExecutes(Integer.parseInt(element.attributeValue("executes")));
                // 服务提供者最大可接受连接数
                service.setConnections(Integer.parseInt(element.attributeValue("connections")));
                this.services.add(service);
                LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化！[service=" + service.toString() + "]");
            }
            this.isInit = true;
            this.isDistory = false;
        } catch (Exception e) {
            LogFactory.getLog().error("DUBBO PROVIDER 初始化失败！", e);
            this.destory();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogFactory.getLog().error(this, e);
                }
            }
        }
        return this.isInit;
	}

	/**
	 * Resets only instance fields: unlike DubboCustomer, it leaves the static singleton in place,
	 * so getInstance keeps returning this object. It returns true both when it clears state and
	 * when the state was already cleared.
	 */
	private boolean destory() {
		LogFactory.getLog().debug(this, "DUBBO PROVIDER 销毁对象开始");
		if (this.isDistory) {
			return this.isDistory;
		}
		this.isInit = false;
		this.isDistory = true;
		this.services = null;
		this.application = null;
		this.registries = null;
		this.protocol = null;
		LogFactory.getLog().debug(this, "DUBBO PROVIDER 销毁对象成功");
		return this.isDistory;
	}

	/**
	 * If init fails, this returns isInit, which is then false. hasExport records each success so
	 * that a failure undoes only those: with services A, B and C where B throws, only A is
	 * unexported, then state is cleared and false returned.
	 */
	public boolean export() {
		if (!init()) {
			return this.isInit;
		}
		LogFactory.getLog().debug(this, "DUBBO PROVIDER 初始化配置成功");
		List<ServiceConfig<Object>> hasExport = new ArrayList<ServiceConfig<Object>>();
		try {
			LogFactory.getLog().debug(this, "DUBBO PROVIDER 开始提供服务");
			for (ServiceConfig<Object> service : this.services) {
				service.export();
				hasExport.add(service);
				LogFactory.getLog().debug(this, "DUBBO PROVIDER [service=" + service.getInterface() + "]提供成功");
			}
			LogFactory.getLog().debug(this, "DUBBO PROVIDER 开始提供服务成功");
		} catch (Exception e) {
			LogFactory.getLog().trace("DUBBO PROVIDER 提供服务失败！", e);
			for (ServiceConfig<Object> serviceConfig : hasExport) {
				serviceConfig.unexport();
			}
			this.destory();
			return false;
		}
		return true;
	}

	/**
	 * Splitting with limit -1 keeps empty pieces, so "a:1,b:1," gives three registries, the last
	 * with an empty address. A null address throws, and init's catch handles it.
	 */
	private List<RegistryConfig> getRegistries(String protocol, String address) {
		List<RegistryConfig> list = new ArrayList<RegistryConfig>();
		String[] addressArray = address.split(",", -1);
        for (String tmpAddr : addressArray) {
            RegistryConfig registry = new RegistryConfig();
            registry.setProtocol(protocol);
            registry.setAddress(tmpAddr);
            LogFactory.getLog().debug(this,
                    "DUBBO PROVIDER 初始化！[registry.protocol=" + registry.getProtocol() + "][registry.address=" + registry.getAddress() + "]");
            list.add(registry);
        }
		return list;
	}

	/**
	 * An exception while unexporting stops the loop and returns false, but finally still runs
	 * destory, so state is cleared either way.
	 */
	public boolean unexport() {
		try {
			LogFactory.getLog().debug(this, "DUBBO PROVIDER 撤销服务开始");
			for (ServiceConfig<Object> service : this.services) {
				service.unexport();
				LogFactory.getLog().debug(this, "DUBBO PROVIDER 撤销服务[service=" + service.getInterface() + "]被撤销");
			}
			LogFactory.getLog().debug(this, "DUBBO PROVIDER 撤销服务结束");
		} catch (Exception e) {
            LogFactory.getLog().trace("DUBBO PROVIDER 撤销服务失败！", e);
            return false;
		} finally {
			this.destory();
		}
		return true;
	}
}
