/*
 * Supplies ConnectionObserver with an HTTP client for a fixed address and timeout. Identity rests
 * on the address alone, so two observers for the same URL count as one in hash-based collections.
 */
package com.ralvenor.tools.observer.impl;

import com.ralvenor.connection.SendAndReceiveImpl;
import com.ralvenor.connection.client.HttpClient;

/**
 * Notifies an HTTP address: the data is posted and a reply body of "200" means success.
 */
public class HttpObserver extends ConnectionObserver {
	private final String url;

	private final int timeout;

	public HttpObserver(String url, int timeout) {
		super();

		this.url = url;
		this.timeout = timeout;
	}

	@Override
	protected SendAndReceiveImpl getConnection() {
		// A new client per call, so each retry opens its own connection.
		return new HttpClient(this.url, String.valueOf(this.timeout));
	}

	protected String getURL() {
		return url;
	}

	@Override
	public int hashCode() {
		// Matches equals by using only url; url is never checked for null, so a null url makes
		// both methods throw NullPointerException.
		return this.url.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Only the exact class matches; timeout is ignored, as in SocketObserver.
		if (obj == null || obj.getClass() != HttpObserver.class)
			return false;

		return this.url.equals(((HttpObserver) obj).url);
	}

	@Override
	public String toString() {
		return new StringBuilder("HttpObserver:Address=[").append(this.url).append("];").toString();
	}
}
