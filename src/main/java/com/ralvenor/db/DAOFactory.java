/*
 * Hands out transactions, DAOs and sequences for one named database, all built as beans from the
 * system configuration. The constructor walks the configuration tree from the Database node to the
 * entry named dbName and then to its DAOFactory entry. If any step is missing, it logs an error
 * and leaves factory null. After that, every create or get method logs again and returns null
 * instead of throwing. Each transaction, DAO and database sequence is bound to a Database: a new
 * one for dbName unless the caller passes one.
 */
package com.ralvenor.db;

import com.ralvenor.common.AccessController;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.common.resource.factory.SystemConfigFactory;
import com.ralvenor.db.dao.GenericDAO;
import com.ralvenor.db.dao.Sequence;
import com.ralvenor.db.sequence.CacheSequence;
import com.ralvenor.db.sequence.DBSequence;
import com.ralvenor.db.sql.Database;
import com.ralvenor.db.transaction.Transaction;
import com.ralvenor.tools.log.LogFactory;

public class DAOFactory {
	private final String		dbName;
	/**
	 * Null when the configuration has no Database node or no entry for dbName; every
	 * bean-producing method checks this first.
	 */
	private Factory				factory;

	/**
	 * Runs the system default access check against this class, then builds a new factory on every
	 * call; nothing is cached.
	 */
	public static DAOFactory getDAOFactory(String dbName) {
		AccessController.useSystemDefaultController().checkAccess(DAOFactory.class);
		return new DAOFactory(dbName);
	}

	public static DAOFactory getDAOFactory() {
		return getDAOFactory("database");
	}

	public DAOFactory(String dbName) {
		this.dbName = dbName;
		Factory dbNode = SystemConfigFactory.getSystemFactory(Database.class);
		if (dbNode != null) {
			Factory dbFactory = dbNode.getItemFactory(dbName);
			if (dbFactory != null) {
				// The DAO factory sits two levels below the Database node: Database, then dbName,
				// then DAOFactory.
				factory = dbFactory.getItemFactory(DAOFactory.class);
			} else {
				LogFactory.getLog().error("database [" + dbName + "] not found!");
			}
		} else {
			LogFactory.getLog().error("database node not found!");
		}
	}

	public String getDBName() {
		return dbName;
	}

	public Transaction createTransaction() {
		return createTransaction(new Database(dbName));
	}

	public Transaction createTransaction(Database database) {
		if (factory == null) {
			LogFactory.getLog().error("database [" + dbName + "] DAOFactory not found!");
			return null;
		}
		// The transaction bean comes from configuration and is only usable after it is given its
		// Database.
		Transaction transaction = factory.getBean(Transaction.class);
		transaction.setDatabase(database);
		return transaction;
	}

	public <T> T createDAO(Class<T> daoInterfaceClass) {
		return getDAO(daoInterfaceClass, new Database(dbName));
	}

	public <T> T createDAO(Class<T> daoInterfaceClass, Database database) {
		return getDAO(daoInterfaceClass, database);
	}

	public <T> T getDAO(Class<T> daoInterfaceClass) {
		return getDAO(daoInterfaceClass, new Database(dbName));
	}

	public <T> T getDAO(Class<T> daoInterfaceClass, Database database) {
		if (factory == null) {
			LogFactory.getLog().error("database [" + dbName + "] DAOFactory not found!");
			return null;
		}
		T dao = factory.getBean(daoInterfaceClass);
		((GenericDAO) dao).setDatabase(database);
		return dao;
	}

	public <T> T getDAOInstance(Class<T> daoInterfaceClass) {
		return getDAO(daoInterfaceClass, new Database(dbName));
	}

	public <T> T getDAOInstance(Class<T> daoInterfaceClass, Database database) {
		return getDAO(daoInterfaceClass, database);
	}

	public Sequence getSequence(String seqName) {
		return getSequence(seqName, new Database(dbName));
	}

	public Sequence getSequence(String seqName, Database database) {
		if (factory == null) {
			LogFactory.getLog().error("database [" + dbName + "] DAOFactory not found!");
			return null;
		}

		// A sub-entry named after the sequence selects a cache sequence initialised from that
		// entry, and that branch does not use the database argument. Without one, a
		// database-backed sequence is bound to the given Database and the sequence name.
		Factory seqFactory = factory.getItemFactory(seqName);
		if (seqFactory != null) {
			CacheSequence sequence = (CacheSequence) seqFactory.getBean(Sequence.class);
			sequence.init(seqFactory);
			return sequence;
		} else {
			DBSequence sequence = (DBSequence) factory.getBean(Sequence.class);
			sequence.setDatabase(database);
			sequence.setName(seqName);
			return sequence;
		}
	}

	/**
	 * For the default name this gives "DAOFactory[database]".
	 */
	public String toString() {
		return "DAOFactory[" + dbName + "]";
	}
}
