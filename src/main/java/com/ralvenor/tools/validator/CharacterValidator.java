/*
 * Checks a string in a fixed order: not empty, no longer than maxLen, no shorter than minLen, then
 * every character within 0x00 to 0xFF. The first check that fails sets the message and returns
 * false.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: CharacterValidator
 * @Description: 字符验证
 */
public class CharacterValidator extends AbstractValidator{
	private int minLen;
	private int maxLen;
	
	public CharacterValidator(int minLen,int maxLen){
		this.minLen=minLen;
		this.maxLen=maxLen;
	}
	
	@Override
	public boolean validate(String str) {
		Matcher m ;
		if(StringUtils.isEmpty(str)){
			this.setMessage("字符为空");
			return false;
		}else if(str.length()>maxLen){
			this.setMessage("字符长度不能超过["+maxLen+"]位");
			return false;
		}else if(str.length()<minLen){
			this.setMessage("字符长度不能少于["+minLen+"]位");
			return false;
		}
		
		// Any character above 0xFF, such as a CJK character, fails here.
		m = Pattern.compile("^[\\x00-\\xff]+$").matcher(str);
		if(!m.matches()){
			this.setMessage("存在非法字符");
			return false;
		}
		
		return true;
	}
	
}
