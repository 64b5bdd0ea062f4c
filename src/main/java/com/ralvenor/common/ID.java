/*
 * Contract for an identifier: its string id, its text form and a validity flag.
 */
package com.ralvenor.common;

public interface ID {

	public String getId() ;
	
	public String toString() ;

	public boolean isValid();
}
