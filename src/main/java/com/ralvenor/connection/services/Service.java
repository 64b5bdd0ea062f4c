/*
 * One remote call: request bytes in, reply bytes out.
 */
package com.ralvenor.connection.services;

import com.ralvenor.exception.BaseException;

/**
 * A remote service called with the bytes of a request; it returns the bytes of the reply.
 * HessianServiceClient calls it through a Hessian proxy.
 */
public interface Service {
	/**
	 * Errors come back as BaseException.
	 */
	byte[] service(byte[] data) throws BaseException;
}
