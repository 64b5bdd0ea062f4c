/*
 * Splits a delimited string into EmailAddress entries, on a single space by default; one invalid
 * entry marks the whole set invalid.
 */
package com.ralvenor.connection.email.addr;

import com.ralvenor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiAddress implements EmailAddrImpl {
	private List<EmailAddress> addrList;
	private boolean valid=true;
	
	public MultiAddress(String addrListStr){this(addrListStr," ");}
	public MultiAddress(String addrListStr,String splitStr){
		addrList=new ArrayList<EmailAddress>();
		if(StringUtils.isNotEmpty(addrListStr)){
			// splitStr is a regular expression. A limit of -1 keeps empty pieces from doubled
			// separators, which the isNotEmpty check below skips.
			String[] addrs=addrListStr.trim().split(splitStr, -1);
			for(String addr:addrs){
				if(StringUtils.isNotEmpty(addr)){
					EmailAddress address=new EmailAddress(addr);
					if(address.isValid()){
						addrList.add(address);
					}else{
						valid=false;
					}
				}
			}
		}	
	}
	
	public boolean addEmailAddress(EmailAddress address){
		// Adding a valid address never clears an earlier invalid flag.
		if(address!=null&&address.isValid()&&addrList.add(address)){
			return true;
		}else{
			return false;
		}
	}
	public EmailAddress[] getAddresses(){
		// Once invalid, the valid entries stay in the list, but getAddresses returns null,
		// getEmailCount 0 and toString "".
		if(valid){
			EmailAddress[] address=new EmailAddress[addrList.size()];
			addrList.toArray(address);
			return address;
		}else{
			return null;
		}
	}
	
	public boolean isValid(){
		return valid;
	}
	
	public int getEmailCount(){
		return valid?addrList.size():0;
	}
	
	public String toString(String split){
		if(valid){
			StringBuffer buf=new StringBuffer();
			for(EmailAddress addr:addrList){
				// Each address is followed by the separator, so two addresses give "a@x b@y " with
				// a trailing space.
				buf.append(addr).append(split);
			}
			return buf.toString();
		}else{
			return "";
		}
	}
	public String toString(){
		return toString(" ");
	}
}
