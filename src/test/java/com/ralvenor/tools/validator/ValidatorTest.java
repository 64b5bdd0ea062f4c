/*
 * Gives each validator one input it takes and others it refuses, and checks the message getMessage
 * keeps after a refusal. After a success, IDCardValidator also gives derived fields.
 */
package com.ralvenor.tools.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class ValidatorTest {

	@Test
	public void eachValidatorTakesGoodAndRefusesBadInput() {
		CharacterValidator chars = new CharacterValidator(2, 5);
		// The limits are 2 to 5 characters: "ab c" has 4, counting its space, and passes, while
		// "abcdef" has 6 and fails.
		assertTrue(chars.validate("ab c"));
		assertFalse(chars.validate("abcdef"));
		assertFalse(chars.validate("中文"));
		assertEquals("存在非法字符", chars.getMessage());

		EmailValidator email = new EmailValidator();
		// The default separator is whitespace, and a run of spaces is accepted.
		assertTrue(email.validate("a@example.com  b@example.org"));
		assertFalse(email.validate("a@example.com b-at-example.org"));
		assertTrue(new EmailValidator(",").validate("a@example.com,b@example.org"));

		NumbericValidator number = new NumbericValidator(1, 4);
		assertTrue(number.validate("0123"));
		assertFalse(number.validate("12a"));
		// Full-width digits are refused.
		assertFalse(number.validate("１２"));

		PasswordValidator password = new PasswordValidator(6, 12);
		assertTrue(password.validate("Pass_word1"));
		assertFalse(password.validate("pass word"));
		assertFalse(password.validate("short"));
		assertEquals("密码长度不能少于[6]位", password.getMessage());

		PhoneValidator phone = new PhoneValidator(5, 20);
		assertTrue(phone.validate("010-1234,5678"));
		assertFalse(phone.validate("010 1234"));

		LuhnValidator luhn = new LuhnValidator(12, 19);
		// By the Luhn rule the digits of 4111111111111111 sum to 8 + 14 + 8 = 30, which divides by
		// 10. Changing the last digit to 2 gives 31.
		assertTrue(luhn.validate("4111111111111111"));
		assertFalse(luhn.validate("4111111111111112"));
		assertFalse(luhn.validate("41111111111x1111"));

		DateValidator date = new DateValidator();
		// 2000 is a leap year because it divides by 400. 1900 divides by 100 but not by 400, so it
		// has no 29 February.
		assertTrue(date.validate("20000229"));
		assertFalse(date.validate("19000229"));
		assertFalse(date.validate("2000-2-1"));
	}

	@Test
	public void idCardWidensFifteenDigitsAndChecksBirthdayAndCheckDigit() {
		IDCardValidator id = new IDCardValidator();
		assertTrue(id.validate("110101800307001"));
		// The 15 digits are widened to 18 by putting 19 before the two-digit year and appending
		// the check digit 7.
		assertEquals("110101198003070017", id.get18Id());
		assertEquals("19800307", id.getBirthday());
		assertTrue(id.isMale());

		assertTrue(id.validate("11010120000229000x"));
		// Going back to 15 digits drops the century 20 and the check digit.
		assertEquals("110101000229000", id.get15Id());
		assertFalse(id.isMale());

		assertFalse(id.validate("110101198003070018"));
		assertEquals("身份证号码 [110101198003070018] 无效,校验错误", id.getMessage());
		assertFalse(id.validate("110101190002290025"));
		assertEquals("身份证号码 [110101190002290025] 无效,生日错误", id.getMessage());

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Tomorrow's date puts the birthday in the future whatever day the test runs.
		String body = "110101" + new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "001";
		assertFalse(id.validate(body + "0"));
		assertEquals("身份证号码 [" + body + "0] 无效,生日错误", id.getMessage());
		assertFalse(id.validate("1101011980"));
	}
}
