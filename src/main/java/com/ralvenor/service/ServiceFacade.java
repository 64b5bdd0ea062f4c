/*
 * Builds and runs one filter chain per request: PrevFilter beans, then the service wrapped as a
 * filter, then PostFilter beans, so the service runs only if every earlier filter passes the chain
 * on. Listener doWalk calls go to WorkManager before the chain starts.
 */
package com.ralvenor.service;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.service.filter.Filter;
import com.ralvenor.service.filter.FilterChain;
import com.ralvenor.service.filter.PostFilter;
import com.ralvenor.service.filter.PrevFilter;
import com.ralvenor.service.listener.Listener;
import com.ralvenor.tools.asynchbeans.WorkManager;
import com.ralvenor.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public final class ServiceFacade implements Configurable {
	
	private Service service;
	private Factory factory;
	
	public ServiceFacade(Service service) {
		this.service = service;
	}
	
	public void init(Factory factory) {
		this.factory = factory;
	}

	public final void service(Request req, Response resp) {
		List<Listener> listenerList = factory.getBeanList(Listener.class);
		/* 前置通知 */
		walkListener(listenerList, req, resp);
		
		// For example, two PrevFilters and one PostFilter give four entries, with the service
		// wrapper third.
		List<Filter> filterList = new ArrayList<Filter>();
		
		List<PrevFilter> prevList = factory.getBeanList(PrevFilter.class);
		// A missing bean list is treated as empty.
		if(prevList != null) {
			filterList.addAll(prevList);
		}
		
		// The wrapper itself triggers the doBeforeService and doAfterService listeners around the
		// service call.
		filterList.add(new ServiceFilterWrapper(service, listenerList));
		
		List<PostFilter> postList = factory.getBeanList(PostFilter.class);
		if(postList != null) {
			filterList.addAll(postList);
		}
		
		FilterChain chain = new CacheChain(factory, filterList.iterator());

		chain.doFilter(req, resp);
	}
	
	private void walkListener(final List<Listener> listenerList, final Request req, final Response resp) {
		WorkManager.getInstance().startWork(new Runnable() {
			
			public void run() {
				try {
					if(listenerList == null) {
						return;
					}
					
					for(Listener listener : listenerList) {
						listener.init(factory);
						
						listener.doWalk(req, resp);
					}
				} catch (BaseException e) {
					LogFactory.getLog().fatal(e);
				}
			}
		});
	}
	
}
