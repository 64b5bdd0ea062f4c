/*
 * Streams beans straight from one JDBC result set. open makes sure the database is open, reads the
 * checkValidate setting for that database and runs the subclass query. hasMoreElements moves the
 * cursor, and nextElement maps the current row into the bean given to setBaseBean. close releases
 * the result set and closes the database only when open had to open it.
 */
package com.ralvenor.db.dao.pool;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.db.util.DBUtil;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class ResultSetPool<E extends BaseBean<E>> implements DataPool<E> {

	protected Database database;
	// true until open() finds the database closed, so close() only closes a database this pool opened
	private boolean isOpened = true;
	private Boolean checkValidate;
	private E resultBean;
	private ResultSet resultSet;
		
	public ResultSetPool(Database database) {
		this.database = database;
	}
	
	public void setDatabase(Database database){
		this.database = database;
	}
	
	public void setBaseBean(E baseBean){
		this.resultBean = baseBean;
	}
	
	protected abstract ResultSet queryAll() throws DBException;
	
	public void open()throws DBException{
		this.isOpened = database.isOpen();
		if(!this.isOpened){
			this.database.open();
		}
		Factory factory = SystemConfigFactory.getSystemFactory(Database.class).getItemFactory(database.getName());
		// Looked up by the database's name, so setDatabase must come before open.
		this.checkValidate = factory.getBoolean("checkValidate");
		this.resultSet = queryAll();
	}
	
	public E nextElement()throws DBException{	
		return DBUtil.fetchObject(resultSet, resultBean, this.checkValidate);
	}
	
	public boolean hasMoreElements(){
		try {
			// Advances the cursor, so call it exactly once before each nextElement: a second call
			// skips a row, and an SQLException is logged and ends the iteration as false.
			return resultSet.next();
		} catch (SQLException e) {
			LogFactory.getLog().fatal(e);
		}
		return false;
	}
	
	public void close() {
		try{			
			if (resultSet != null) {
				resultSet.close();
			}
			resultSet = null;
		}catch(Exception e){
			LogFactory.getLog().fatal(e);
		}		
		if (!isOpened) {
			database.close();
			// closed once: a later close or finalize leaves a reopened database alone
			isOpened = true;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.close();
		super.finalize();
	}

}
