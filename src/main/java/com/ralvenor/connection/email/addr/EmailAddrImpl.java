/*
 * Common contract for single and multiple addresses: each reports validity.
 */
package com.ralvenor.connection.email.addr;

/**
 * email地址
 *
 */
public interface EmailAddrImpl {
	public boolean isValid();
}
