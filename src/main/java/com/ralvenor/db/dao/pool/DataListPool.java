package com.ralvenor.db.dao.pool;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;

import java.util.List;

/**
 * Reads rows page by page, cacheSize rows per query, so the whole result is never held in memory
 * at once.
 */
public abstract  class DataListPool<E extends BaseBean> implements DataPool<E> {
	
	protected Database database;
	private int cacheSize;
	private int curPage = 0;
	private int index = -1;
	private int size;
	private List<E> dataList ;	
	// true until open() finds the database closed, so close() only closes a database this pool opened
	private boolean isOpened = true;
		
	public DataListPool(Database database) {
		this(database,1000);
	}

	public DataListPool(Database database,int cacheSize) {	
		this.database = database;
		this.cacheSize = cacheSize;
	}
	
	protected abstract int getSize()throws DBException;
	
	protected abstract List<E> query(long start, long end) throws DBException;
	
	public void setDatabase(Database database){
		this.database = database;
	}
	
	public void open()throws DBException{
		// Remembers whether the database was already open, so close() only closes a connection
		// this pool opened itself.
		this.isOpened = database.isOpen();
		if(!this.isOpened){
			this.database.open();
		}		
		this.database.setMaxListSize(this.cacheSize);
		this.size = this.getSize();
		LogFactory.getLog().debug(this, "pool size=" + size);
	}
	
	/**
	 * Index is zero-based, pages are one-based, and query takes an inclusive one-based row range.
	 * With cacheSize 1000, index 1000 gives page 2, query(1001, 2000) and pos 0.
	 */
	public E nextElement()throws DBException{
		index++;
		// load the next page of cacheSize rows when the index moves past the current one
		int page = index/this.cacheSize + 1;
		if (page > curPage) {
			curPage = page;
			dataList = this.query((curPage - 1) * this.cacheSize + 1, curPage * this.cacheSize);
		}
		int pos = index - (curPage - 1) * this.cacheSize;
		return pos < dataList.size() ? dataList.get(pos) : null;
	}

	public int size(){
		return this.size;
	}
	
	public boolean hasMoreElements(){
		if ( index+1 < size) {
			return true;
		}
		return false;
	}
	
	

	public void close() {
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
