/*
 * Turns a parsed Config into a resource tree, reading plain properties and typed beans separately
 * and recursing into nested Config elements as child XmlResource nodes.
 */
package com.ralvenor.common.resource.impl.v2;

import com.ralvenor.common.resource.impl.FactoryResource;
import com.ralvenor.tools.style.xsd.Bean;
import com.ralvenor.tools.style.xsd.Config;
import com.ralvenor.tools.style.xsd.Property;

/**
 * xml资源信息
 * 	系统框架资源配置信息，通过xml配置文件解析转换而成
 */
public class XmlResource extends FactoryResource {
	
	
	/**
	 * 初始化资源
	 * 将xml配置资源数据转化为Resource
	 * @param config
	 */
	public XmlResource(Config config){
		this.setName(config.getName());
		
		for (Property property : config.getProperty()) {
			this.add(property.getName(), property.getValue());
		}
		
		// Beans register their implClass, not a value; a type other than instance or singleton,
		// null included, registers nothing.
		for (Bean bean : config.getBean()) {
			//bean为对象或单例
			if("instance".equals(bean.getType())){//对象
				this.addInstance(bean.getName(), bean.getImplClass());
			}else if("singleton".equals(bean.getType())){//单例
				this.addSingleton(bean.getName(), bean.getImplClass());
			}
		}
		
		for (Config child : config.getConfig()) {
			FactoryResource res = new XmlResource(child);
			this.addItemResource(res);
		}
	}
	
	
}
