/*
 * Tests Database directly against the h2 and capped configurations, on an ITEM table that reset
 * rebuilds before each test. It covers queries into ArrayBean and Item beans, a row cap with
 * validation, batches inside transactions, rollback, and the paging and streaming pools. DAOTest
 * also calls reset, so both classes rely on the rows and sequence start it sets up. Each test
 * opens and closes its own Database, and several check that a pool closes only a database it
 * opened itself.
 */
package com.ralvenor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.db.bean.ArrayBean;
import com.ralvenor.db.dao.pool.DataListPool;
import com.ralvenor.db.dao.pool.ResultSetPool;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DatabaseTest {

	/** Table ITEM with rows 1 a, 2 bad, 3 c, 4 d, 5 e; sequence ITEM_SEQ from 10. */
	static void reset() throws DBException {
		// The drop-if-exists statements let reset run whether or not an earlier test left the
		// table and sequence behind.
		Database db = new Database("h2");
		db.open();
		for (String sql : new String[] { "drop table if exists item",
				"create table item (id int primary key, name varchar(20))",
				"insert into item values (1,'a'),(2,'bad'),(3,'c'),(4,'d'),(5,'e')",
				"drop sequence if exists ITEM_SEQ", "create sequence ITEM_SEQ start with 10" }) {
			db.execute(sql);
		}
		db.close();
	}

	@Before
	public void setUp() throws DBException {
		reset();
	}

	@Test
	public void queryToArrayBeans() throws DBException {
		Database db = new Database("h2");
		db.open();
		db.query("select id, name from item order by id");
		List<ArrayBean> rows = db.getResultList(new ArrayBean());
		db.close();
		assertEquals(5, rows.size());
		assertEquals(1, ((Number) rows.get(0).get(0)).intValue());
		// The column is looked up as NAME because H2 reports unquoted identifiers in upper case.
		assertEquals("e", rows.get(4).get("NAME"));
	}

	@Test
	public void maxQuerySizeCountsRowsReadAndInvalidRowsAreDropped() throws DBException {
		// MaxQuerySize 2 and checkValidate: row 2 ("bad") is read but dropped, row 3 ends the read
		Database db = new Database("capped");
		db.open();
		db.query("select id, name from item order by id");
		// Row 1 is kept and row 2 counts toward the cap of 2 but is dropped, so the read ends with
		// one row.
		List<Item> rows = db.getResultList(new Item());
		db.close();
		assertEquals("[1:a]", rows.toString());
	}

	@Test
	public void createBeanGetsTheBeanFactoryConfig() {
		Item bean = new Database("h2").createBean(Item.class);
		// createBean is expected to build the bean through BeanFactory, which records its class
		// name in initFrom.
		assertEquals(BeanFactory.class.getName(), bean.initFrom);
	}

	@Test
	public void batchRunsAtCommitAndOnlyOnce() throws DBException, SQLException {
		Database db = new Database("h2");
		db.open();
		// Inside the transaction addBatch only queues the two inserts; transationCommit runs them.
		db.transationBegin();
		db.setPreparedStatement("insert into item (id, name) values (?, ?)");
		for (int id = 6; id <= 7; id++) {
			db.getPreparedStatement().setInt(1, id);
			db.getPreparedStatement().setString(2, "n" + id);
			db.addBatch();
		}
		db.transationCommit(true);
		// The update count covers the two rows the batch inserted.
		assertEquals(2, db.getUpdateCount());
		// a later transaction on the same database must not run the old batch again
		db.transationBegin();
		db.execute("delete from item where id = 7");
		db.transationCommit(true);
		assertEquals("this transaction's rows only", 1, db.getUpdateCount());
		db.query("select count(*) from item");
		// 5 rows + 2 inserted - 1 deleted = 6.
		assertEquals(6, ((Number) db.getResultList(new ArrayBean()).get(0).get(0)).intValue());
		db.close();
	}

	@Test
	public void rollbackEndsTheTransaction() throws DBException {
		Database db = new Database("h2");
		db.open();
		db.transationBegin();
		// id 1 already exists, so the queued insert fails when the commit runs the batch.
		db.setPreparedStatement("insert into item (id, name) values (1, 'dup')");
		db.addBatch();
		try {
			db.transationCommit(true);
			fail("duplicate key must throw");
		} catch (DBException e) {
			db.rollback();
		}
		// A rollback after a failed commit must still clear the transaction flag.
		assertFalse(db.isTransaction());
		// auto-commit is on again, so close keeps this row
		db.execute("insert into item values (6, 'f')");
		db.close();
		// Reopening shows the row inserted after the rollback was kept through the close.
		db.open();
		// the next commit does not run the failed batch again
		db.transationBegin();
		db.execute("delete from item where id = 2");
		db.transationCommit(true);
		db.query("select id, name from item order by id");
		// Row 1 keeps the name a, so the failed insert did not run again; row 2 is gone and row 6
		// is there.
		assertEquals("[1:a, 3:c, 4:d, 5:e, 6:f]", db.getResultList(new Item()).toString());
		db.close();
	}

	@Test
	public void badSqlGivesS04() throws DBException {
		Database db = new Database("h2");
		db.open();
		try {
			db.query("select nothing from nowhere");
			fail("bad SQL must throw");
		} catch (DBException e) {
			assertTrue(e.toString(), e.toString().contains("[S04]"));
			// The driver's SQLException is kept as the cause of the DBException tagged S04.
			assertTrue(e.getCause() instanceof SQLException);
		} finally {
			db.close();
		}
	}

	@Test
	public void dataListPoolReadsPageByPage() throws DBException {
		final List<String> pages = new ArrayList<String>();
		Database db = new Database("h2");
		// Pages of 2 are read as needed by start and end row numbers: 1-2, 3-4, then 5-6 for the
		// fifth row of getSize.
		DataListPool<Item> pool = new DataListPool<Item>(db, 2) {
			protected int getSize() throws DBException {
				database.query("select count(*) from item");
				return ((Number) database.getResultList(new ArrayBean()).get(0).get(0)).intValue();
			}

			protected List<Item> query(long start, long end) throws DBException {
				pages.add(start + "-" + end);
				database.query("select id, name from item order by id");
				// Each page reruns the full query and keeps only rows start to end.
				return database.getResultList(new Item(), start, end);
			}
		};
		pool.open();
		List<String> names = new ArrayList<String>();
		while (pool.hasMoreElements()) {
			names.add(pool.nextElement().getName());
		}
		pool.close();
		assertEquals(Arrays.asList("a", "bad", "c", "d", "e"), names);
		// Five rows in pages of two take three queries, the last reaching past the end of the
		// table.
		assertEquals(Arrays.asList("1-2", "3-4", "5-6"), pages);
		// The pool opened db itself in open, so its close closes it too.
		assertFalse("the pool closes the database it opened", db.isOpen());
		db.open();
		// Closing an already closed pool leaves the reopened database untouched.
		pool.close();
		assertTrue("a second close leaves the reopened database alone", db.isOpen());
		db.close();
	}

	@Test
	public void dataListPoolGivesNullForARowItsPageDoesNotHold() throws DBException {
		// checkValidate drops row 2 ("bad"), so the first page of 2 holds one row
		DataListPool<Item> pool = new DataListPool<Item>(new Database("capped"), 2) {
			// A fixed count of 5, whatever the capped query would return.
			protected int getSize() {
				return 5;
			}

			protected List<Item> query(long start, long end) throws DBException {
				database.query("select id, name from item order by id");
				return database.getResultList(new Item(), start, end);
			}
		};
		pool.open();
		List<Item> rows = new ArrayList<Item>();
		while (pool.hasMoreElements()) {
			rows.add(pool.nextElement());
		}
		pool.close();
		// Validation drops row 2, so the first page holds one row. The pool still walks five
		// positions and gives null for the second.
		assertEquals("[1:a, null, 3:c, 4:d, 5:e]", rows.toString());
	}

	@Test
	public void resultSetPoolStreamsAndLeavesAnOpenDatabaseOpen() throws DBException {
		Database db = new Database("h2");
		db.open();
		ResultSetPool<Item> pool = new ResultSetPool<Item>(db) {
			protected ResultSet queryAll() throws DBException {
				database.query("select id, name from item where id > 2 order by id");
				return database.getResultSet();
			}
		};
		pool.setBaseBean(new Item());
		// Closing a pool that was never opened leaves the database as it was.
		pool.close();
		assertTrue("a pool not opened yet leaves the database alone", db.isOpen());
		pool.open();
		List<String> names = new ArrayList<String>();
		while (pool.hasMoreElements()) {
			names.add(pool.nextElement().toString());
		}
		pool.close();
		assertEquals(Arrays.asList("3:c", "4:d", "5:e"), names);
		// The database was already open before the pool's open, so the pool leaves it open.
		assertTrue(db.isOpen());
		db.close();
		// Now the database is closed, so the pool opens it itself and closes it again.
		pool.open();
		pool.close();
		assertFalse("the pool closes the database it opened", db.isOpen());
		db.open();
		pool.close();
		assertTrue("a second close leaves the reopened database alone", db.isOpen());
		db.close();
	}

	@Test
	public void resultSetPoolReadsOnWhileItsLoopQueriesTheSameDatabase() throws DBException, SQLException {
		final Database db = new Database("h2");
		ResultSetPool<Item> pool = new ResultSetPool<Item>(db) {
			protected ResultSet queryAll() throws DBException {
				database.query("select id, name from item where id > 1 order by id");
				return database.getResultSet();
			}
		};
		pool.setBaseBean(new Item());
		pool.open();
		List<String> names = new ArrayList<String>();
		while (pool.hasMoreElements()) {
			// Each step runs another query on the same Database while the pool's result set is
			// still being read; the pool must go on reading its own rows.
			db.query("select id, name from item where id = " + pool.nextElement().getId());
			names.add(db.getResultList(new Item()).toString());
		}
		pool.close();
		assertEquals("[[2:bad], [3:c], [4:d], [5:e]]", names.toString());

		pool = new ResultSetPool<Item>(db) {
			protected ResultSet queryAll() throws DBException {
				// The same check with prepared statements: the loop sets a new prepared statement
				// on the same Database each step.
				database.setPreparedStatement("select id, name from item where id > 1 order by id");
				database.queryPrepared();
				return database.getResultSet();
			}
		};
		pool.setBaseBean(new Item());
		pool.open();
		List<Integer> counts = new ArrayList<Integer>();
		while (pool.hasMoreElements()) {
			db.setPreparedStatement("select count(*) from item where id <= ?");
			db.getPreparedStatement().setInt(1, pool.nextElement().getId());
			db.queryPrepared();
			counts.add(((Number) db.getResultList(new ArrayBean()).get(0).get(0)).intValue());
		}
		pool.close();
		// Rows with id at most 2, 3, 4 and 5 number 2, 3, 4 and 5.
		assertEquals(Arrays.asList(2, 3, 4, 5), counts);
	}
}
