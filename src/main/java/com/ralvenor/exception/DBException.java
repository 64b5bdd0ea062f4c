/*
 * A checked exception for database failures; the connection, DAO and DBUtil code shown all raise
 * it with code S04.
 */
package com.ralvenor.exception;

public class DBException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DBException(String code, String message) {
		super(code, message);
	}

	public DBException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
