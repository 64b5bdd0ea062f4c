/*
 * Accepts only a non-empty string of ASCII digits whose length lies between minLen and maxLen. It
 * checks emptiness, then the upper length, then the lower length, then the characters, in that
 * order; LuhnValidator builds on this check.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: NumbericValidator
 * @Description:字符串数字 校验
 */
public class NumbericValidator extends AbstractValidator{
	private int minLen;
	private int maxLen;
	
	public NumbericValidator(int minLen,int maxLen){
		this.minLen=minLen;
		this.maxLen=maxLen;
	}

	@Override
	public boolean validate(String str) {
		Matcher m;
		if(StringUtils.isEmpty(str)){
			this.setMessage("输入为空");
			return false;
		}else if(str.length()>maxLen){
			this.setMessage("长度不得大于["+maxLen+"]位");
			return false;
		}else if(str.length()<minLen){
			this.setMessage("长度不得小于["+minLen+"]位");
			return false;
		}
		
		// Here \d matches only 0 to 9, so a sign, a decimal point or a space fails.
		m = Pattern.compile("^\\d+$").matcher(str);
	
		if(!m.matches()){
			this.setMessage("非法字符");
			return false;
		}
		
		return true;
	}

	
	
}
