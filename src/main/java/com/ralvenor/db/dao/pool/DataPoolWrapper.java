/*
 * Forwards each DataPool call unchanged to the pool given to the constructor, so it keeps no state
 * of its own and keeps that pool's call order.
 */
package com.ralvenor.db.dao.pool;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public class DataPoolWrapper<E extends BaseBean> implements DataPool<E>{

	/** wrapped pool */
	private DataPool<E> dataPool;

	/** 
	 * create
	 */
	public DataPoolWrapper(DataPool<E> dataPool) {
		this.dataPool = dataPool;
	}

	/** 
	 * get dataPool instance
	 */
	private DataPool<E> _getDataPool(){
		// Every forwarding method reads the pool here, so a null constructor argument fails only
		// at first use.
		return this.dataPool;
	}	
	
	public void setDatabase(Database database){
		this._getDataPool().setDatabase(database);
	}
	
	public void open()throws DBException{
		this._getDataPool().open();
	}
	
	public E nextElement()throws DBException{
		return this._getDataPool().nextElement();
	}
	
	public boolean hasMoreElements(){
		return this._getDataPool().hasMoreElements();
	}
	
	public void close(){
		this._getDataPool().close();
	}
	
	
}
