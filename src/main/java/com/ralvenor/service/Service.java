package com.ralvenor.service;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;

public interface Service extends Configurable {

	/**
	 * ServiceManager calls this with the service's own factory before service runs.
	 */
	void init(Factory factory);

	/**
	 * 处理服务请求。
	 * 
	 * @param req	服务请求对象<code>(</code>{@link Request}<code>)</code>
	 * @param resp	服务应答对象<code>(</code>{@link Response}<code>)</code>
	 */
	void service(Request req, Response resp);
	
}
