/*
 * Turns a parsed Config into a resource tree: each property is registered by its type attribute,
 * then each nested Config becomes a child XmlResource built recursively.
 */
package com.ralvenor.common.resource.impl.v1;

import com.ralvenor.common.resource.impl.FactoryResource;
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
			// Literal-first equals keeps a null type safe; any type other than object or singleton
			// falls to plain add.
			if("object".equals(property.getType())){
				this.addInstance(property.getName(), property.getValue());
			}else if("singleton".equals(property.getType())){
				this.addSingleton(property.getName(), property.getValue());
				
			}else{//默认
				this.add(property.getName(), property.getValue());
			}
		}
		
		for (Config child : config.getConfig()) {
			FactoryResource res = new XmlResource(child);
			this.addItemResource(res);
		}
	}
	
	
}
