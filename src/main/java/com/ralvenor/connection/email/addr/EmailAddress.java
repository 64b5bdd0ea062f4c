/*
 * Splits an address into user and host once EmailValidator accepts it.
 */
package com.ralvenor.connection.email.addr;

import com.ralvenor.tools.validator.EmailValidator;

public class EmailAddress implements EmailAddrImpl {
	private String user;
	private String host;
	private boolean valid;
	
	public EmailAddress(String address){
		EmailValidator validator=new EmailValidator();
		valid=validator.validate(address);
		// Trimming and splitting at the first '@' happen only for valid input; an invalid address
		// keeps null parts, so toString yields "null@null".
		if(valid){
			address=address.trim();
			int index= address.indexOf('@');
			user=address.substring(0, index);
			host=address.substring(index+1);
		}
	}
	public String getUser() {
		return user;
	}
	public String getHost() {
		return host;
	}
	
	public boolean isValid(){
		return valid;
	}
	public String toString(){
		return new StringBuilder().append(user).append("@").append(host).toString();
	}
}
