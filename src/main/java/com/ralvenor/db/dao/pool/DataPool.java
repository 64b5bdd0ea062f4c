/*
 * Contract for reading beans one at a time: open, then loop hasMoreElements and nextElement, then
 * close.
 */
package com.ralvenor.db.dao.pool;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public interface  DataPool<E extends BaseBean>{
	
	public void setDatabase(Database database);
	
	public void open()throws DBException;
	
	public E nextElement()throws DBException;
	
	public boolean hasMoreElements();
	
	public void close();    
}
