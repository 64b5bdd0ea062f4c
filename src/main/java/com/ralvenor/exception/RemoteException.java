/*
 * A checked exception with an error code. Unlike its siblings, it may also wrap only a cause,
 * which leaves its code null.
 */
package com.ralvenor.exception;

public class RemoteException extends BaseException {
	private static final long serialVersionUID = 1L;

	public RemoteException(String code, String message) {
		super(code, message);
	}

	public RemoteException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}

	public RemoteException(Throwable cause) {
		super(cause);
	}
}
