/*
 * Opens one JDBC connection through DriverManager, using settings that init reads from the
 * Factory. init must run before open, because open uses the url, user and password fields exactly
 * as init left them. open, isOpen, getConnection and close all synchronize on the instance, so
 * they share a consistent view of the single connection field. close drops the connection, so a
 * later open builds a fresh one.
 */
package com.ralvenor.db.connection.impl;

import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.db.connection.DBConnection;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * DBConnection through java.sql.DriverManager. Keys of the Database item: driver (class to load,
 * optional for JDBC 4 drivers), url, user, password.
 */
public class JdbcConnection implements DBConnection {
	private String		driver;
	private String		url;
	private String		user;
	private String		password;
	private Connection	connection;

	public void init(Factory factory) {
		this.driver = factory.getString("driver", null);
		this.url = factory.getString("url", null);
		this.user = factory.getString("user", null);
		this.password = factory.getString("password", null);
	}

	public synchronized void open() throws DBException {
		if (isOpen()) {
			return;
		}
		try {
			// A null or blank driver skips explicit loading. The value is trimmed before
			// Class.forName, but the not-found message shows it untrimmed.
			if (driver != null && driver.trim().length() > 0) {
				Class.forName(driver.trim());
			}
			// Any earlier connection is closed or unreadable at this point, because the isOpen
			// check above returned before reaching here for a live one.
			connection = DriverManager.getConnection(url, user, password);
		} catch (ClassNotFoundException e) {
			throw new DBException("S04", "JDBC DRIVER [" + driver + "] NOT FOUND", e);
		} catch (SQLException e) {
			throw new DBException("S04", "OPEN DATABASE [" + url + "] FAIL", e);
		}
	}

	public synchronized boolean isOpen() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			LogFactory.getLog().error(e);
			return false;
		}
	}

	public synchronized Connection getConnection() {
		return connection;
	}

	public synchronized void close() {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			LogFactory.getLog().error(e);
		}
		// The field is cleared even when close failed, so isOpen is false afterwards and the next
		// open creates a new connection.
		connection = null;
	}

	public String toString() {
		return "JdbcConnection[" + url + "]";
	}
}
