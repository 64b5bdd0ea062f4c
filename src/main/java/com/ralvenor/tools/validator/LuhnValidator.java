/*
 * Adds a Luhn test to the digit and length check: the last digit must equal the check digit
 * computed from the digits before it.
 */
package com.ralvenor.tools.validator;

/**
 * @ClassName: LuhnValidator
 * @Description:Luhn检验
 */
public class LuhnValidator extends NumbericValidator {
	public LuhnValidator(int minLen, int maxLen) {
		super(minLen, maxLen);
	}

	@Override
	public boolean validate(String card) {
		if(!super.validate(card)){
			return false;
		}
		
		int length=card.length();
		int luhn = Integer.parseInt(card.substring(length-1,length), 10);
		if(luhn == getLuhn(card.substring(0,length-1))){
			return true;
		}
		return false;
	}

	private int getLuhn(String num) {
		int sum = 0;
		for (int i = 0; i < num.length(); i++) {
			int digit = Character.getNumericValue(num.charAt(num.length() - i - 1));
			// Doubling starts at the rightmost digit before the check digit, and a two-digit
			// product adds both of its digits; for 79927398713 these digits sum to 67, which gives
			// check digit 3.
			if (i % 2 == 0) {
				digit *= 2;
				sum += digit % 10;
				if (digit >= 10) {
					sum += digit / 10;
				}
			} else {
				sum += digit;
			}
		}
		int remainder = sum % 10;
		if (remainder == 0) {
			return 0;
		} else {
			return 10 - remainder;
		}
	}
}
