/*
 * A checked exception with an error code and a message, optionally wrapping a cause.
 */
package com.ralvenor.exception;

public class XmlException extends BaseException {
	private static final long serialVersionUID = 1L;

	public XmlException(String code, String message) {
		super(code, message);
	}

	public XmlException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
