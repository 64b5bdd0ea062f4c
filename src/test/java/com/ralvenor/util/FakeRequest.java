/*
 * Builds HttpServletRequest proxies backed by plain maps and fields that a test fills before or
 * after calling request(). Every proxy made by one FakeRequest delegates to the same invoke, so
 * later changes to params, headers, remoteAddr or body show up in all of them. Any request method
 * other than the handled ones throws UnsupportedOperationException naming it, so a test fails at
 * once if the code under test calls something new.
 */
package com.ralvenor.util;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * Test double: an HttpServletRequest that answers only the calls the util classes make.
 */
class FakeRequest implements InvocationHandler {
	/**
	 * Insertion order is kept so that getParameterNames lists names as they were added; each array
	 * needs at least one element, because getParameter returns the first.
	 */
	final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
	/**
	 * Only one value is held per header name, and getHeaders wraps it in a one-element
	 * enumeration.
	 */
	final Map<String, String> headers = new HashMap<String, String>();
	String remoteAddr = "127.0.0.1";
	/**
	 * Each getInputStream call opens a new stream over this array, so the body can be read more
	 * than once.
	 */
	byte[] body = new byte[0];

	HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, this);
	}

	public Object invoke(Object proxy, Method m, Object[] a) {
		String name = m.getName();
		if (name.equals("getHeader"))
			return headers.get(a[0]);
		if (name.equals("getHeaders"))
			return Collections.enumeration(headers.containsKey(a[0])
					? Collections.singletonList(headers.get(a[0])) : Collections.<String>emptyList());
		if (name.equals("getRemoteAddr"))
			return remoteAddr;
		if (name.equals("getServerName"))
			return "localhost";
		if (name.equals("getParameter"))
			return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
		if (name.equals("getParameterValues"))
			return params.get(a[0]);
		if (name.equals("getParameterNames"))
			return Collections.enumeration(params.keySet());
		if (name.equals("getInputStream")) {
			final ByteArrayInputStream in = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				public int read() {
					return in.read();
				}

				// isFinished turns true once every byte is consumed; read then returns -1, as
				// ByteArrayInputStream does.
				public boolean isFinished() {
					return in.available() == 0;
				}

				public boolean isReady() {
					return true;
				}

				public void setReadListener(ReadListener l) {
					throw new UnsupportedOperationException();
				}
			};
		}
		throw new UnsupportedOperationException(name);
	}
}
