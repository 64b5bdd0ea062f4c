/*
 * Checks a password for presence, then a length from minLen to maxLen, then that it holds only
 * letters, digits and underscores. The first check that fails sets the message.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: PasswordValidator
 * @Description:密码验证
 */
public class PasswordValidator extends AbstractValidator{
	private int minLen;
	private int maxLen;
	

	public PasswordValidator(int minLen,int maxLen){
		this.minLen=minLen;
		this.maxLen=maxLen;
	}
	@Override
	public boolean validate(String password) {
		Matcher m ;
		if(StringUtils.isEmpty(password)){
			this.setMessage("密码不能为空");
			return false;
		}else if(password.length()>maxLen){
			this.setMessage("密码长度不能超过["+maxLen+"]位");
			return false;
		}else if(password.length()<minLen){
			this.setMessage("密码长度不能少于["+minLen+"]位");
			return false;
		}
		
		// \w already covers A-Z, a-z, 0-9 and the underscore, so "Ab_12" passes and "ab-12" fails.
		m = Pattern.compile("^(\\w|_)+$").matcher(password);
		if(!m.matches()){
			this.setMessage("密码只能是数字、字母，区分大小写");
			return false;
		}
		
		return true;
	}
	
	
}
