package com.ralvenor.db.dao;

import com.ralvenor.exception.DBException;

/**
 * 主键生成器.
 */
public interface Sequence {

	/**
	 * serial , apend for next pk id. 
	 */
	public Number nextValue()throws DBException;

	/**
	 * serial ,apend for next pk id. 
	 */
	public String nextValue(int len)throws DBException;
	
	/**
	 * serial ,apend for next pk id. 
	 */
	public String nextValue(String prefix,int len)throws DBException;

}
