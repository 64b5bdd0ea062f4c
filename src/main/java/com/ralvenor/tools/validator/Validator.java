package com.ralvenor.tools.validator;

/**
 * @ClassName: Validator
 * @Description: 校验器,检查一个字符串是否符合规则
 */
public interface Validator {
	/**
	 * Checks the given string.
	 * @param str 待校验的字符串
	 * @return true if it passes
	 */
	boolean validate(String str);
}
