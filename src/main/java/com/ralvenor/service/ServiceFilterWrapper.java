/*
 * Lets a Service take a place in a filter chain. doFilter hands listener doBeforeService calls to
 * WorkManager, runs the service on the calling thread, hands doAfterService calls to WorkManager,
 * and then continues the chain, so post filters run after the service returns. init only stores
 * the factory used to init listeners; the wrapped service is not initialized here.
 */
package com.ralvenor.service;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.service.filter.Filter;
import com.ralvenor.service.filter.FilterChain;
import com.ralvenor.service.listener.Listener;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;

import java.util.List;

final class ServiceFilterWrapper implements Service, Filter {
	
	private final Service service;
	private final List<Listener> listenerList;
	/**
	 * Set by init, which CacheChain calls just before doFilter; the listener tasks read it when
	 * they run.
	 */
	private Factory factory;
	
	public ServiceFilterWrapper(Service service, List<Listener> listenerList) {
		this.service		= service;
		this.listenerList	= listenerList;
	}

	public final void service(Request req, Response resp) {
		service.service(req, resp);
	}
	
	private void prevListener(final Request req, final Response resp) {
		WorkManager.getInstance().startWork(new Runnable() {
			
			public void run() {
				try {
					if(listenerList == null) {
						return;
					}
					
					for(Listener listener : listenerList) {
						listener.init(factory);
						
						/* 服务前置监听 */
						listener.doBeforeService(req, resp);
					}
				} catch (BaseException e) {
					LogFactory.getLog().fatal(e);
				}
			}
		});
	}
	
	private void postListener(final Request req, final Response resp) {
		WorkManager.getInstance().startWork(new Runnable() {
			
			public void run() {
				try {
					if(listenerList == null) {
						return;
					}
					
					for(Listener listener : listenerList) {
						listener.init(factory);
						
						/* 服务后置监听 */
						listener.doAfterService(req, resp);
					}
				} catch (BaseException e) {
					LogFactory.getLog().fatal(e);
				}
			}
		});
	}

	/**
	 * An exception from the service skips the after-listeners and the rest of the chain.
	 */
	public final void doFilter(Request req, Response resp, FilterChain chain) {
		/* 描述：将原前置监听，后置监听通过过滤器来处理 */
		// 1.前置监听
		prevListener(req, resp);
		// 2.执行服务
		service(req, resp);
		// 3.后置监听
		postListener(req, resp);
		// 4.执行调用链
		chain.doFilter(req, resp);
	}

	public void init(Factory factory) {
		this.factory = factory;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("Service [");
		builder.append(service.toString());
		builder.append("]");
		
		return builder.toString();
	}
	
}
