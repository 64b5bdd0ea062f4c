/*
 * Walks a list of filters one step per doFilter call: each call takes the next filter, initializes
 * it with the factory and passes itself along, so a filter continues the chain by calling doFilter
 * again.
 */
package com.ralvenor.service;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.BaseException;
import com.ralvenor.service.filter.Filter;
import com.ralvenor.service.filter.FilterChain;
import com.ralvenor.tools.log.LogFactory;

import java.util.Iterator;

public class CacheChain implements FilterChain {

	/**
	 * Consumed as the chain advances, so one instance runs the list once.
	 */
	private Iterator<Filter> iteratorFilter;
	private Factory factory;
	
	public CacheChain(Factory factory, Iterator<Filter> iteratorFilter) {
		this.factory = factory;
		this.iteratorFilter = iteratorFilter;
	}
	
	public void doFilter(Request req, Response resp) {
		try {
			if(iteratorFilter.hasNext()) {
				/* 存在记录，则继续进行处理 */
				Filter filter = iteratorFilter.next();
				
				LogFactory.getLog().debug(filter, "Filter Process Starting....");
				
				filter.init(factory);
				/* 执行过滤器，由过滤器继续调用链 */
				filter.doFilter(req, resp, this);
			}
		} catch (BaseException e) {
			// A failing filter ends the chain here, since only a filter moves it on; outer filters
			// see a normal return.
			LogFactory.getLog().fatal(e);
		}
	}

}
