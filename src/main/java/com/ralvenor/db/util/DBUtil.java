/*
 * Static JDBC helpers. The close methods ignore null, and they log SQL errors without throwing, so
 * they can run in finally blocks without hiding the original exception. fetchObject maps the
 * current result row onto a fresh bean by column label. The class cannot be instantiated.
 */
package com.ralvenor.db.util;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.connection.DBConnection;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * JDBC helpers: quiet close methods that accept null or closed objects, and row to bean.
 */
public class DBUtil {

	private DBUtil() {
	}

	public static void close(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			rs.close();
		} catch (SQLException e) {
			LogFactory.getLog().error(e);
		}
	}

	public static void close(Statement st) {
		if (st == null) {
			return;
		}
		try {
			st.close();
		} catch (SQLException e) {
			LogFactory.getLog().error(e);
		}
	}

	public static void close(DBConnection con) {
		if (con != null) {
			con.close();
		}
	}

	/**
	 * Reads the current row (the cursor is not moved) into recordBean.newInstance(), column by
	 * column in index order, by column label and getObject value.
	 *
	 * @param checkValidate when TRUE, a bean whose validate() is false gives null
	 * @return the new bean, or null when it fails validation
	 */
	public static <T extends BaseBean<T>> T fetchObject(ResultSet rs, T recordBean,
			Boolean checkValidate) throws DBException {
		try {
			// recordBean serves only as a template. Each call returns a new instance, so the
			// template is never filled.
			T bean = recordBean.newInstance();
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			for (int i = 1; i <= count; i++) {
				// Column labels are used, so an alias from "select a as b" reaches the bean as b.
				// JDBC indexes start at 1, and i therefore runs from 1 to the column count
				// inclusive.
				bean.encape(meta.getColumnLabel(i), rs.getObject(i));
			}
			// A null checkValidate acts like FALSE, so validate() runs only when checkValidate is
			// exactly TRUE.
			if (Boolean.TRUE.equals(checkValidate) && !bean.validate()) {
				LogFactory.getLog().warn("invalid record dropped:" + bean);
				return null;
			}
			return bean;
		} catch (SQLException e) {
			throw new DBException("S04", "FETCH OBJECT FAIL", e);
		}
	}
}
