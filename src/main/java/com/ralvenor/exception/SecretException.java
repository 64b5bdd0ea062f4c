/*
 * A checked exception for cipher, key and secret-factory failures, using codes such as S01, S03,
 * S07, S08 and S09.
 */
package com.ralvenor.exception;

public class SecretException extends BaseException {
	private static final long serialVersionUID = 1L;

	public SecretException(String code, String message) {
		super(code, message);
	}

	public SecretException(String code, String message, Throwable cause) {
		super(code, message, cause);
	}
}
