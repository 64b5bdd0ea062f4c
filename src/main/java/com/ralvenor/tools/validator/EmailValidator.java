/*
 * Validates one or more email addresses held in a single string, split by a separator that
 * defaults to one space. The whole string fails if any non-empty piece fails the pattern.
 */
package com.ralvenor.tools.validator;

import com.ralvenor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: EmailValidator
 * @Description:邮件校验
 */
public class EmailValidator extends AbstractValidator{
	private String separator;
	


	public EmailValidator(String separator) {
		this.separator = separator;
	}
	
	public EmailValidator() {
		this(" ");
	}

	@Override
	public boolean validate(String emailStr) {
		if(StringUtils.isEmpty(emailStr)){
			setMessage("电子邮件地址为空");
			return false;
		}
		Matcher matcher ;
		// String.split treats the separator as a regular expression, and limit -1 keeps empty
		// pieces, which the loop skips.
		String [] addrArray=emailStr.split(separator,-1);
		for(int i=0;i<addrArray.length;i++){
			if(StringUtils.isEmpty(addrArray[i])){
				continue;
			}
			Pattern p = Pattern.compile("^.+@.+\\..+$");//正则表达式验证 电子邮件地址
			matcher= p.matcher(addrArray[i].trim());
			if(!matcher.matches()){
				setMessage("电子邮件有误！");
				return false;
			}
		}
		return true;
		
	}
	
	
}
