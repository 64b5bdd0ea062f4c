/*
 * Handles a request in three phases: listener doWalk calls are handed to WorkManager, the filter
 * beans then run through a CacheChain on the calling thread, and finally listener doAfterService
 * calls are handed to WorkManager. init must come before service, since service reads the factory
 * field.
 */
package com.ralvenor.service;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.service.filter.Filter;
import com.ralvenor.service.filter.FilterChain;
import com.ralvenor.service.listener.Listener;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;

import java.util.List;

public class FilterChainFacade implements Configurable {
	
	private Factory factory;
	
	public FilterChainFacade() {
	}
	
	public void init(Factory factory) {
		this.factory = factory;
	}

	public final void service(Request req, Response resp) {
		
		// Fetched once and shared by both listener phases.
		List<Listener> listenerList = factory.getBeanList(Listener.class);
		
		// 消息到达监听器
		walkListener(listenerList, req, resp);
		
		List<Filter> filterList = factory.getBeanList(Filter.class);
		
		// A new chain per call, because CacheChain consumes its iterator.
		FilterChain chain = new CacheChain(factory, filterList.iterator());
		
		// 过滤器链处理
		chain.doFilter(req, resp);
		
		// 消息处理完成应答监听器
		afterFilter(listenerList, req, resp);
	}
	
	private void walkListener(final List<Listener> listenerList, final Request req, final Response resp) {
		WorkManager.getInstance().startWork(new Runnable() {
			
			public void run() {
				try {
					// A null listener list makes this phase do nothing.
					if(listenerList == null) {
						return;
					}
					
					for(Listener listener : listenerList) {
						listener.init(factory);
						
						listener.doWalk(req, resp);
					}
				} catch (BaseException e) {
					// Stops the remaining listeners of this pass; the error is logged, not
					// rethrown.
					LogFactory.getLog().fatal(e);
				}
			}
		});
	}
	
	private void afterFilter(final List<Listener> listenerList, final Request req, final Response resp) {
		WorkManager.getInstance().startWork(new Runnable() {
			
			public void run() {
				try {
					if(listenerList == null) {
						return;
					}
					
					for(Listener listener : listenerList) {
						listener.init(factory);
						
						listener.doAfterService(req, resp);
					}
				} catch (BaseException e) {
					LogFactory.getLog().fatal(e);
				}
			}
		});
	}

}
