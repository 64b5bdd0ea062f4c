/*
 * Runs SQL for table DAOs on one shared Database. Each public or protected call follows the same
 * path: open the Database if it is not already open, set the prepared statement, bind values and
 * run, then release in a finally block. Release always closes the prepared statement, but it
 * closes the Database only when this call opened it. parse and bind together turn :name marks into
 * ordinary ? marks and fill them from bean getters. The Database must be set through a constructor
 * or setDatabase before any call is made.
 */
package com.ralvenor.db.dao;

import com.ralvenor.db.bean.BaseBean;
import com.ralvenor.db.sql.Database;
import com.ralvenor.db.util.DBUtil;
import com.ralvenor.exception.DBException;
import com.ralvenor.util.ClassUtil;

import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the table DAOs. Each call runs on the Database set here: a database that is not open is
 * opened for the call and closed after it, an open one (e.g. inside a transaction) stays open and
 * nothing is committed here.
 * <p>
 * Plain ? marks take the values of the parameter array in order. In the SQL given with a bean,
 * :name marks (outside quotes) take the value of the bean's getter for property name, e.g.
 * "update item set name=:name where id=?".
 */
public abstract class BaseDAO<E extends BaseBean<E>> implements GenericDAO {

	/**
	 * The Database that every call runs on. It is shared across calls, so two calls on one DAO
	 * also share its single prepared statement.
	 */
	private Database	database;

	public BaseDAO() {
	}

	public BaseDAO(Database database) {
		this.database = database;
	}

	public BaseDAO(String databaseName) {
		this(new Database(databaseName));
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	protected Database getDatabase() {
		return database;
	}

	/**
	 * @return the bean each fetched row is read into (through its newInstance)
	 */
	protected abstract E createBean();

	/**
	 * @return the first row as a bean, or null when there is none
	 */
	protected E queryBean(String sql, Object[] params) throws DBException {
		Database db = getDatabase();
		// Records whether this call opened the Database, so that release closes only a Database it
		// opened itself.
		boolean opened = open(db);
		try {
			db.setPreparedStatement(sql);
			// No bean is passed, so :name marks are neither parsed nor bound here; only plain ?
			// marks take params, in order.
			bind(db.getPreparedStatement(), sql, null, params, null);
			db.queryPrepared();
			List<E> list = db.getResultList(createBean());
			// Only the first row is returned. For example, a query yielding three rows returns the
			// bean of row one, and the other two are discarded.
			return list.isEmpty() ? null : list.get(0);
		} finally {
			release(db, opened);
		}
	}

	/**
	 * @param conditionParams values of the plain ? marks
	 * @param bean values of the :name marks
	 * @return the update count
	 */
	protected int update(String sql, Object[] conditionParams, E bean) throws DBException {
		return executeOne(sql, conditionParams, bean);
	}

	protected void insert(String sql, E bean) throws DBException {
		executeOne(sql, null, bean);
	}

	/**
	 * Runs sql once per bean as one JDBC batch.
	 *
	 * @return the sum of the update counts
	 */
	protected int batchInsert(String sql, List<E> beans) throws DBException {
		// The beans are copied into a List of Object so that bean rows and parameter-array rows
		// can share executeBatch; the true flag tells it to bind each row as a bean.
		List<Object> rows = new ArrayList<Object>(beans);
		return executeBatch(sql, rows, true);
	}

	/**
	 * @return the update count
	 */
	public int execute(String sql, Object[] conditionParams) throws DBException {
		return executeOne(sql, conditionParams, null);
	}

	/**
	 * Runs the statements at once as one batch.
	 *
	 * @return the sum of the update counts
	 */
	public int addBatch(String[] sql) throws DBException {
		Database db = getDatabase();
		boolean opened = open(db);
		try {
			// The count is the difference between the Database's update count after the batch and
			// before it. For example, a count of 10 before and 13 after returns 3.
			int before = db.getUpdateCount();
			db.addBatch(sql);
			return db.getUpdateCount() - before;
		} finally {
			release(db, opened);
		}
	}

	/**
	 * Runs sql once per parameter array as one JDBC batch.
	 *
	 * @return the sum of the update counts
	 */
	public int addBatch(String sql, List<Object[]> conditionParamsList) throws DBException {
		List<Object> rows = new ArrayList<Object>(conditionParamsList);
		return executeBatch(sql, rows, false);
	}

	// ------------------ private method -------------------

	private int executeOne(String sql, Object[] params, E bean) throws DBException {
		Database db = getDatabase();
		boolean opened = open(db);
		try {
			List<String> marks = new ArrayList<String>();
			// With a bean, parse rewrites the SQL and fills marks. For example, "update item set
			// name=:name where id=?" becomes "update item set name=? where id=?" with marks [name,
			// null]. Without a bean, the SQL runs unchanged and marks stays empty.
			db.setPreparedStatement(bean == null ? sql : parse(sql, marks));
			// The original sql is passed only for error messages; binding uses the marks list.
			bind(db.getPreparedStatement(), sql, marks, params, bean);
			return db.executePrepared();
		} finally {
			release(db, opened);
		}
	}

	private int executeBatch(String sql, List<Object> rows, boolean beans) throws DBException {
		Database db = getDatabase();
		boolean opened = open(db);
		try {
			List<String> marks = new ArrayList<String>();
			// Parsing happens once for the whole batch. Every bean row is then bound against the
			// same marks list, which must therefore match the prepared SQL.
			db.setPreparedStatement(beans ? parse(sql, marks) : sql);
			PreparedStatement ps = db.getPreparedStatement();
			for (Object row : rows) {
				if (beans) {
					// Bean rows receive null params, so any plain ? in bean SQL fails with "too
					// few parameters" when it is bound.
					bind(ps, sql, marks, null, row);
				} else {
					bind(ps, sql, marks, (Object[]) row, null);
				}
				ps.addBatch();
			}
			int count = 0;
			// The per-statement counts reported by the driver are summed, so for example [1, 1, 1]
			// gives 3.
			for (int n : ps.executeBatch()) {
				count += n;
			}
			return count;
		} catch (SQLException e) {
			throw new DBException("S04", "EXECUTE BATCH FAIL", e);
		} finally {
			release(db, opened);
		}
	}

	/**
	 * The return value is true only when this call opened the Database. An already open Database,
	 * such as one inside a transaction, is left open and reported as false.
	 */
	private boolean open(Database db) throws DBException {
		if (db.isOpen()) {
			return false;
		}
		db.open();
		return true;
	}

	private void release(Database db, boolean opened) {
		// The statement is closed before the Database, and both steps run in finally even when the
		// SQL failed.
		DBUtil.close(db.getPreparedStatement());
		if (opened) {
			db.close();
		}
	}

	/**
	 * Binds the marks of sql: without a bean the params in order, with one each :name of marks
	 * (as parse gave them) from the bean and each plain ? from params.
	 */
	private void bind(PreparedStatement ps, String sql, List<String> marks, Object[] params,
			Object bean)
			throws DBException {
		try {
			if (bean == null) {
				// Positional binding: params[i] goes to JDBC index i+1. A null params array binds
				// nothing, and surplus statement marks stay unbound.
				for (int i = 0; params != null && i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
				return;
			}
			// Getters are looked up by property name for the bean's runtime class, so a subclass
			// bean can also supply properties added by the subclass.
			Map<String, Method> getters = ClassUtil.fetchBeanGetter(bean.getClass());
			// p counts only the plain ? marks already used, while i counts every mark. For marks
			// [name, null, id], index 2 therefore takes params[0].
			int p = 0;
			for (int i = 0; i < marks.size(); i++) {
				String name = marks.get(i);
				if (name == null) {
					if (params == null || p >= params.length) {
						throw new DBException("S04", "too few parameters for [" + sql + "]");
					}
					// params beyond the number of plain ? marks are ignored without an error.
					ps.setObject(i + 1, params[p++]);
				} else {
					Method getter = getters.get(name);
					if (getter == null) {
						throw new DBException("S04", "bean " + bean.getClass().getName()
								+ " has no property [" + name + "]");
					}
					ps.setObject(i + 1, getter.invoke(bean));
				}
			}
		} catch (DBException e) {
			throw e;
		} catch (Exception e) {
			throw new DBException("S04", "BIND PARAMETER FAIL", e);
		}
	}

	/**
	 * Replaces each :name outside quotes by ? and adds to marks, per mark, the property name, or
	 * null for a plain ?. "::" (a cast) is kept.
	 */
	private static String parse(String sql, List<String> marks) {
		StringBuilder out = new StringBuilder(sql.length());
		boolean quoted = false;
		int len = sql.length();
		for (int i = 0; i < len; i++) {
			char c = sql.charAt(i);
			// Only single quotes toggle quoting. A doubled '' inside a literal toggles twice, so
			// the state after the literal is still correct. Marks inside quotes are copied as
			// text.
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '?') {
				marks.add(null);
			} else if (!quoted && c == ':' && i + 1 < len
					&& Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				// The name runs from the character after the colon up to the first non-identifier
				// character. For example, ":name," yields "name" and stops at the comma.
				int end = i + 1;
				while (end < len && Character.isJavaIdentifierPart(sql.charAt(end))) {
					end++;
				}
				marks.add(sql.substring(i + 1, end));
				out.append('?');
				// Setting i to end-1 makes the loop's i++ land on end, and continue skips the
				// append so the name itself is not copied.
				i = end - 1;
				continue;
			}
			out.append(c);
		}
		return out.toString();
	}
}
