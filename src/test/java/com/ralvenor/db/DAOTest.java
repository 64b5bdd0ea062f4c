/*
 * Exercises DAOs from the h2 DAOFactory against the ITEM table that DatabaseTest.reset rebuilds
 * before each test. ItemStore comes from the factory and is cast to ItemDAO to reach its batch and
 * execute methods. Its latest value is cached: outside a transaction the cache reloads at once,
 * inside one only when the transaction commits. names reads the table through a separate Database,
 * so the assertions see committed rows only. Sequences come either from the database or from
 * configuration.
 */
package com.ralvenor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvenor.db.bean.ArrayBean;
import com.ralvenor.db.dao.ReloadDAO;
import com.ralvenor.db.dao.Sequence;
import com.ralvenor.db.sequence.CacheSequence;
import com.ralvenor.db.sequence.PostgreSqlSequence;
import com.ralvenor.db.sql.Database;
import com.ralvenor.db.transaction.Transaction;
import com.ralvenor.exception.DBException;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class DAOTest {
	/**
	 * One factory per test instance, all on the h2 connection.
	 */
	private final DAOFactory	factory	= DAOFactory.getDAOFactory("h2");

	@Before
	public void setUp() throws DBException {
		DatabaseTest.reset();
	}

	/**
	 * Opens its own Database and joins the names in id order, separated by single spaces.
	 */
	private static String names() throws DBException {
		Database db = new Database("h2");
		db.open();
		db.query("select name from item order by id");
		StringBuilder sb = new StringBuilder();
		for (ArrayBean row : db.getResultList(new ArrayBean())) {
			sb.append(row.get(0)).append(' ');
		}
		db.close();
		return sb.toString().trim();
	}

	@Test
	public void insertUpdateAndBatchThroughADAO() throws DBException {
		ItemStore store = factory.getDAO(ItemStore.class);
		// Row 5 is the highest id after reset.
		assertEquals("5:e", store.latest().toString());
		store.add(new Item(6, "f"));
		assertEquals("a cache outside a transaction reloads at once", "6:f", store.latest().toString());
		assertEquals(1, store.rename(new Item(6, "F")));
		assertEquals(2, store.addAll(Arrays.asList(new Item(7, "g"), new Item(8, "h"))));
		// The two deletes remove the rows just added, and 2 is expected back for them.
		assertEquals(2, ((ItemDAO) store).addBatch(new String[] { "delete from item where id = 7",
				"delete from item where id = 8" }));
		assertEquals("a bad c d e F", names());
		assertEquals("6:F", store.latest().toString());
	}

	@Test
	public void transactionCommitReloadsTheCache() throws DBException {
		Transaction t = factory.createTransaction();
		ItemDAO dao = (ItemDAO) factory.getDAO(ItemStore.class);
		// The DAO is registered before begin, so its statements join the transaction and its cache
		// waits for the commit.
		t.registDAO(dao);
		t.begin();
		dao.add(new Item(9, "i"));
		dao.execute("delete from item where id = ?", new Object[] { 1 });
		// Row 9 has been inserted, but the cache still shows row 5 until the commit.
		assertEquals("not reloaded before the commit", "5:e", dao.latest().toString());
		t.commit();
		t.close();
		assertEquals("9:i", dao.latest().toString());
		assertEquals("bad c d e i", names());
	}

	@Test
	public void transactionRollback() throws DBException {
		Transaction t = factory.createTransaction();
		ItemDAO dao = (ItemDAO) factory.getDAO(ItemStore.class);
		t.registDAO(dao);
		t.begin();
		try {
			dao.add(new Item(9, "i"));
			// The repeated key 9 fails with S04. rollback also undoes the first insert, so both
			// the table and the cache stay as reset left them.
			dao.add(new Item(9, "duplicate"));
			t.commit();
		} catch (DBException e) {
			assertTrue(e.toString().contains("[S04]"));
			t.rollback();
		}
		t.close();
		assertEquals("a bad c d e", names());
		assertEquals("5:e", dao.latest().toString());
	}

	@Test
	public void aDroppedReloadDAOIsReclaimed() throws InterruptedException {
		// The anonymous DAO is held only by the weak reference, so it must become collectable even
		// though it was given a reload period.
		WeakReference<ReloadDAO<Item>> dao = new WeakReference<ReloadDAO<Item>>(
				new ReloadDAO<Item>(new Database("h2"), 60000) {
					protected Item createBean() {
						return new Item();
					}

					protected boolean loading() {
						return true;
					}
				});
		// Up to 50 rounds of GC with 20 ms pauses, about one second, ending early once the DAO is
		// gone.
		for (int i = 0; i < 50 && dao.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull("the reload timer does not hold the DAO", dao.get());
	}

	@Test
	public void sequenceFromTheDatabase() throws DBException {
		Sequence seq = factory.getSequence("ITEM_SEQ");
		assertTrue(seq instanceof PostgreSqlSequence);
		// ITEM_SEQ starts at 10 after reset, so the next value is 11, formatted with the prefix NO
		// and padded to four digits.
		assertEquals(10, seq.nextValue().intValue());
		assertEquals("NO0011", seq.nextValue("NO", 4));
	}

	@Test
	public void cacheSequenceFromConfigWrapsAtMax() throws DBException {
		// max 3, current 1, startwith 0
		Sequence seq = factory.getSequence("orderNo");
		assertTrue(seq instanceof CacheSequence);
		// From current 1 the next values are 2 and then 3, padded to two digits. Past max 3 the
		// sequence wraps around to 1.
		assertEquals(2, seq.nextValue().intValue());
		assertEquals("03", seq.nextValue(2));
		assertEquals(1, seq.nextValue().intValue());
	}
}
