/*
 * A checked exception that carries an error code beside its message. Subclasses add nothing but
 * constructors, so the code and the toString format are shared by all of them.
 */
package com.ralvenor.exception;

/**
 * Base of the library's checked exceptions: an error code such as "S05" and a message.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String code;

	public BaseException(String code, String message) {
		super(message);
		this.code = code;
	}

	public BaseException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	protected BaseException(Throwable cause) {
		super(cause);
		// Only the cause-only constructor leaves code null; the message then comes from the
		// cause's toString, as in Throwable.
		this.code = null;
	}

	@Override
	public String toString() {
		// For example, code S04 and message "EXECUTE BATCH FAIL" give
		// "com.ralvenor.exception.DBException: [S04] EXECUTE BATCH FAIL".
		return getClass().getName() + ": [" + code + "] " + getMessage();
	}
}
