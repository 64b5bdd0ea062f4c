/*
 * Lets a Database be bound to a DAO without knowing the DAO's bean type.
 */
package com.ralvenor.db.dao;

import com.ralvenor.db.sql.Database;

/**
 * A DAO that DAOFactory can bind to a Database.
 */
public interface GenericDAO {
	public void setDatabase(Database database);
}
