/*
 * Entry point for one raw message: looks up the factory configured for the service id, requires
 * its Request, Response and Service beans, parses the message, and runs it through a
 * ServiceFacade, returning the filled response.
 */
package com.ralvenor.service;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.tools.log.LogFactory;

public class ServiceManager {

	public static Response processService(String id, String message) throws BaseException {
		Factory serviceNode = SystemConfigFactory.getSystemFactory(Service.class);
		
		// Every lookup failure uses code "S16"; only the text tells which step failed.
		if(serviceNode == null) {
			throw new BaseException("S16", "Service Node not found!");
		}
		
		Factory factory = serviceNode.getItemFactory(id);
		
		if(factory == null) {
			throw new BaseException("S16", "Service [" + id + "] Node not found!");
		}
		
		Request request = factory.getBean(Request.class);
		
		if(request == null) {
			throw new BaseException("S16", "Service [" + id + "] Request not found!");
		}
		
		Response response = factory.getBean(Response.class);
		
		if(response == null) {
			throw new BaseException("S16", "Service [" + id + "] Response not found!");
		}
		
		Service service = factory.getBean(Service.class);
		
		if(service == null) {
			throw new BaseException("S16", "Service [" + id + "] Service not found!");
		}
		
		LogFactory.getLog().info(ServiceManager.class, "接收到报文[" + message + "]");
		
		/* 先解报文 */
		request.encape(message);
		
		// Runs after encape so the response is seeded from the parsed fields.
		response.copy(request);
		
		// Initialized here because neither the facade nor its wrapper calls init on the service.
		service.init(factory);
		
		ServiceFacade facade = new ServiceFacade(service);
		
		facade.init(factory);
		
		facade.service(request, response);
		
		return response;
	}
}
