/*
 * Validates a 15- or 18-digit identity number and, on success, leaves its 18-digit form, 15-digit
 * form, birthday and sex in fields for the getters. validate dispatches by length to check15 or
 * check18; each checks the format, then the birthday through checkBirthday, then the check
 * character from getVerify. birthday is written before the later checks, so after a failure it may
 * hold the rejected number's date while the other fields keep the last successful call's values.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.tools.log.LogFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: IdCardValidator
 */
public class IDCardValidator extends AbstractValidator {

	private String id18;
	private String id15;
	private String birthday;
	private boolean isMale;

	/**
	 * @Method: check15
	 * @Description 检验15位身份证
	 * @Return: boolean
	 * @ParamType: String
	 * @ReturnType: boolean
	 */
	private boolean check15(String id) {
		Matcher matcher = Pattern.compile("\\d{15}").matcher(id);
		if (!matcher.matches()) {
			this.setMessage("身份证号码 [" + id + "] 无效");
			return false;
		}
		// A 15-digit number holds a six-digit date without century, so 19 is prepended: 900101
		// becomes 19900101.
		birthday = "19" + id.substring(6, 12);
		if (!checkBirthday()) {
			this.setMessage("身份证号码 [" + id + "] 无效,生日错误");
			return false;
		}
		String verifyCode = getVerify(id.substring(0, 6) + "19"
				+ id.substring(6));
		if (verifyCode == null) {
			this.setMessage("身份证号码 [" + id + "] 无效,校验错误");
			return false;
		}
		id15 = id;
		id18 = new StringBuffer(id.substring(0, 6)).append("19")
				.append(id.substring(6)).append(verifyCode).toString();

		isMale = isMale(id18.charAt(16));
		return true;
	}

	private boolean checkBirthday() {
		try {
			Validator v = new DateValidator();
			if (!v.validate(birthday)) {
				return false;
			}
			long birthdayValue = Long.parseLong(birthday);
			DateFormat format = new SimpleDateFormat("yyyyMMdd");
			String currentDateStr = format.format(Calendar.getInstance()
					.getTime());
			long currentDate = Long.parseLong(currentDateStr);
			// Both dates are fixed-width yyyyMMdd numbers, so numeric order is date order; a
			// birthday of today passes and a future one fails.
			if (currentDate >= birthdayValue) {
				return true;
			}
			return false;
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
			return false;
		}
	}

	/**
	 * @Method: check18
	 * @Description 验证18位的身份证号码|
	 * 加权因子 (7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2) 验证位 (1,0,X,9,8,7,6,5,4,3,2)
	 *                       验证位对应的余数
	 * @Return: boolean
	 * @ParamType: String
	 * @ReturnType: boolean
	 */
	private boolean check18(String id) {
		// A lower-case x is accepted by turning it into X before the match and the comparison.
		String id18 = id.replace('x', 'X');
		Matcher matcher = Pattern.compile("\\d{17}(\\d|X)").matcher(id18);
		if (!matcher.matches()) {
			this.setMessage("身份证号码 [" + id + "] 无效");
			return false;
		}
		birthday = id18.substring(6, 14);
		if (!checkBirthday()) {
			this.setMessage("身份证号码 [" + id + "] 无效,生日错误");
			return false;
		}

		String verifyCode = id18.substring(17);
		String realCode = getVerify(id18.substring(0, 17));
		if (!verifyCode.equals(realCode)) {
			this.setMessage("身份证号码 [" + id + "] 无效,校验错误");
			return false;
		}
		this.id18 = id18;
		// The 15-digit form drops the two century digits at indexes 6 and 7 and the check
		// character.
		this.id15 = id18.substring(0, 6) + id18.substring(8, 17);
		isMale = isMale(this.id18.charAt(16));
		return true;

	}

	/**
	 * The sex digit is index 16 of the 18-digit form, and an odd digit counts as male.
	 */
	private boolean isMale(char sex) {
		if (sex == '1' || sex == '3' || sex == '5' || sex == '7' || sex == '9') {
			return true;
		}
		return false;
	}

	/**
	 * 计算前17位对应的校验位,非数字时返回null
	 */
	private String getVerify(String id17) {
		int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 };
		String[] vi = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
		int[] ai = new int[17];
		try {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				String k = id17.substring(i, i + 1);
				ai[i] = Integer.parseInt(k, 10);
			}
			for (int i = 0; i < 17; i++) {
				sum += wi[i] * ai[i];
			}
			// The weighted sum modulo 11 indexes vi; for 11010119900101123 the sum is 126, and 126
			// % 11 is 5, giving "7".
			return vi[sum % 11];
		} catch (Exception e) {
			LogFactory.getLog().fatal(e);
			return null;
		}
	}

	@Override
	public boolean validate(String id) {
		if (id == null) {
			this.setMessage("身份证号码为空！");
			return false;
		}
		// 非15位/18位,则返回false
		if (id.length() == 18) {
			LogFactory.getLog().debug(this, "校验18位身份证号码!");
			return check18(id);
		} else if (id.length() == 15) {
			LogFactory.getLog().debug(this, "校验15位身份证号码!");
			return check15(id);
		}
		this.setMessage("身份证号码 [" + id + "] 长度错误");
		return false;
	}

	public String get18Id() {
		return id18;
	}

	public String get15Id() {
		return id15;
	}

	public boolean isMale() {
		return isMale;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Demo run: the sample ends in x, but its computed check character is 7, so it prints false
	 * and then 7.
	 */
	public static void main(String[] args) {
		String s = "11010119900101123x";
		IDCardValidator v = new IDCardValidator();
		System.out.println(v.validate(s));
		System.out.println(v.getVerify("11010119900101123"));
	}
}
