/*
 * Keeps an in-memory copy of data for a DAO, reloads it after every write and passes the change on
 * to its own observers. The subclass's loading() fills the cache once when a database is first
 * set, and again after each write. Each write method runs the superclass call first. Inside a
 * transaction it then registers this DAO as an observer of the database; otherwise it calls
 * notice(1, null) at once. notice reloads and then forwards status and data to notifyObservers, so
 * status 1 arrives there as maxFailCount.
 */
package com.ralvenor.db.dao;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.tools.observer.Observable;
import com.ralvenor.tools.observer.Observer;
import com.ralvenor.tools.observer.impl.GenericObservable;

import java.util.List;

public abstract class CacheDAO<E extends BaseBean<E>> extends BaseDAO<E>
		implements Observable, Observer {

	/**
	 * Delegate that holds this DAO's own observers; the four Observable methods forward to it.
	 */
	private Observable observable = new GenericObservable();
	/**
	 * Becomes true after the first loading() call even if that call returned false, so later
	 * setDatabase calls never reload.
	 */
	private boolean initial = false;

	public CacheDAO(Database database) {
		super(database);
	}

	public CacheDAO(String databaseName) {
		super(databaseName);
	}

	/**
	 * Nothing is loaded here; the cache stays empty until setDatabase runs init.
	 */
	public CacheDAO() {
	}

	@Override
	public void setDatabase(Database database) {
		super.setDatabase(database);
		// init runs after the superclass stores the database, so loading() can already query it.
		init();
	}

	/**
	 * Loads the cache once, the first time a database is set.
	 */
	private void init() {
		// The outer check skips the lock once loaded; the inner check under the lock stops a
		// second waiting thread from loading again.
		if (!this.initial) {
			synchronized (this) {
				LogFactory.getLog().debug(
						"CacheDAO[" + getClass() + "] init......");
				if (!this.initial) {
					LogFactory.getLog().debug(
							"CacheDAO[" + getClass() + "] loading......");
					loading();
					this.initial = true;
				}
			}
		}
	}

	/**
	 * Reloads the cached data.
	 *
	 * @return true if the reload succeeded
	 */
	protected abstract boolean loading();

	@Override
	protected synchronized int update(String sql, Object[] conditionParams,
			E bean) throws DBException {
		int count = super.update(sql, conditionParams, bean);
		// In a transaction the reload is not done here; this DAO only registers with the database,
		// so the cache changes when the database calls notice.
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
		return count;
	}

	@Override
	protected synchronized void insert(String sql, E bean)
			throws DBException {
		super.insert(sql, bean);
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
	}
	
	@Override
	protected synchronized int batchInsert(String sql, List<E> beans) throws DBException {
		int count = super.batchInsert(sql, beans);
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
		return count;
	}

	@Override
	public synchronized int execute(String sql, Object[] conditionParams)
			throws DBException {
		int count = super.execute(sql, conditionParams);
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
		return count;
	}

	@Override
	public synchronized int addBatch(String[] sql) throws DBException {
		int count = super.addBatch(sql);
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
		return count;
	}

	@Override
	public synchronized int addBatch(String sql, List<Object[]> conditionParamsList)
			throws DBException {
		int count = super.addBatch(sql, conditionParamsList);
		if (getDatabase().isTransaction()) {
			getDatabase().addObserver(this);
		} else {
			notice(1, null);
		}
		return count;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvenor.tools.observer.Observable#addObserver(com.ralvenor.tools.observer
	 * .Observer)
	 */
	@Override
	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvenor.tools.observer.Observable#deleteObserver(com.ralvenor.tools.
	 * observer.Observer)
	 */
	@Override
	public void deleteObserver(Observer observer) {
		observable.deleteObserver(observer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvenor.tools.observer.Observable#notifyObservers(int, byte[])
	 */
	@Override
	public boolean notifyObservers(int maxFailCount, byte[] byteArray) {
		return observable.notifyObservers(maxFailCount, byteArray);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvenor.tools.observer.Observable#countObservers()
	 */
	@Override
	public int countObservers() {
		return observable.countObservers();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvenor.tools.observer.Observer#notice(int, byte[])
	 */
	@Override
	public boolean notice(int status, byte[] data) {
		try {
			// A false result, a failed notify or any exception all end at the final error log and
			// return false; observers hear nothing unless the reload succeeds.
			if (loading()) {
				LogFactory.getLog().debug(
						this,
						"[" + getClass() + "]"
								+ "RELOAD SUCCESSFUL!");
				if (notifyObservers(status, data)) {
					LogFactory.getLog().debug(
							this,
							"[" + getClass() + "]"
									+ "NOTIFY OBSERVERS SUCCESSFUL!");
					return true;
				}
				LogFactory.getLog()
						.error(this,
								"[" + getClass() + "]"
										+ "NOTIFY OBSERVERS FAILED!");
			}
		} catch (Exception e) {
			LogFactory.getLog().fatal("RELOAD ERROR!", e);
		}
		LogFactory.getLog().error(this, "RELOAD FAILED!");
		return false;
	}
}
