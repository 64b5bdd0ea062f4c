/*
 * Declares the single call, taking a request and response and returning nothing, that a Filter
 * receives to continue processing.
 */
package com.ralvenor.service.filter;

import com.ralvenor.service.Request;
import com.ralvenor.service.Response;

/**
 * 该类不处理具体业务，只是用于调用下一个Filter
 */
public  interface FilterChain {
	void doFilter(Request context, Response response);
}
