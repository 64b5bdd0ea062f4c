/*
 * Declares a reusable JDBC connection holder: init reads its settings from a Factory, after which
 * open, getConnection and close may run in repeated cycles, with isOpen telling whether
 * getConnection currently returns a live connection.
 */
package com.ralvenor.db.connection;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.exception.DBException;

import java.sql.Connection;

/**
 * A JDBC connection holder configured from a Database item. It may be opened again after close.
 */
public interface DBConnection extends Configurable {

	/**
	 * Reads the connection settings from the Database item.
	 */
	public void init(Factory factory);

	/**
	 * Opens the JDBC connection; does nothing when it is already open.
	 */
	public void open() throws DBException;

	public boolean isOpen();

	/**
	 * @return the open JDBC connection, or null when not open
	 */
	public Connection getConnection();

	/**
	 * Closes the JDBC connection; errors are logged, not thrown.
	 */
	public void close();
}
