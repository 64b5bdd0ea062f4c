/*
 * Gives validators one shared place for a failure reason: subclasses call setMessage when a check
 * fails, and callers read it with getMessage afterwards.
 */
package com.ralvenor.tools.validator;

/**
 * @ClassName: AbstractValidator
 * @Description: 校验器基类,保存最近一次校验失败的原因
 */
public abstract class AbstractValidator implements Validator {
	/**
	 * Reason of the last failed check; a later passing check leaves it unchanged.
	 */
	private String message;

	/**
	 * @return the reason of the last failed check, or null if none failed
	 */
	public String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}
}
