/*
 * Declares a configurable filter that handles a request and response and is handed the chain so it
 * can continue processing.
 */
package com.ralvenor.service.filter;

import com.ralvenor.common.Configurable;
import com.ralvenor.service.Request;
import com.ralvenor.service.Response;

/**
 * 所有的报文过滤器<br>
 * 用于对进行过滤验证操作
 */
public interface Filter extends Configurable {

	void doFilter(Request request, Response response, FilterChain chain);
}
