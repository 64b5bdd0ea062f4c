/*
 * Checks a phone number string for presence, then a length from minLen to maxLen, then that it
 * contains only digits, commas and hyphens. It returns false with a message at the first check
 * that fails.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator extends AbstractValidator {

	private int minLen;
	private int maxLen;
	
	public PhoneValidator(int minLen,int maxLen){
		this.minLen=minLen;
		this.maxLen=maxLen;
	}
	
	@Override
	public boolean validate(String str) {
		Matcher m ;
		if(StringUtils.isEmpty(str)){
			this.setMessage("号码为空");
			return false;
		}else if(str.length()>maxLen){
			this.setMessage("号码长度不得大于["+maxLen+"]位");
			return false;
		}else if(str.length()<minLen){
			this.setMessage("号码长度不得小于["+minLen+"]位");
			return false;
		}
		
		// A comma is also accepted, so "010-1234,5678" passes.
		m = Pattern.compile("^[\\d,-]+$").matcher(str);
	
		if(!m.matches()){
			this.setMessage("手机号码必须全部由数字和-组成");
			return false;
		}
		
		return true;
	}
	
}
