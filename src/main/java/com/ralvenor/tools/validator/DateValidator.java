/*
 * Checks yyyyMMdd dates in two stages: a regex for exactly eight digits, then a strict
 * SimpleDateFormat parse that refuses impossible days.
 */
package com.ralvenor.tools.validator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * @ClassName: DateValidator
 * @Description: 日期校验,格式为yyyyMMdd
 */
public class DateValidator extends AbstractValidator {

	/**
	 * True if the string is eight digits naming a real calendar day, e.g. "20000229" passes and
	 * "19000229" fails.
	 */
	@Override
	public boolean validate(String date) {
		if (date == null || !Pattern.matches("\\d{8}", date)) {
			setMessage("日期 [" + date + "] 格式错误");
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// The format is built on each call because SimpleDateFormat is not thread-safe. With
		// lenient parsing off, "20231301" fails on month 13. The index check requires the parse to
		// consume all eight characters.
		if (format.parse(date, pos) == null || pos.getIndex() != date.length()) {
			setMessage("日期 [" + date + "] 无效");
			return false;
		}
		return true;
	}
}
