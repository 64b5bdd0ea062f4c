/*
 * CacheDAO over the ITEM table that serves ItemStore. loading refreshes the cached latest row. The
 * write methods pass Item beans whose fields fill the named :id and :name parameters of the SQL.
 */
package com.ralvenor.db;

import com.ralvenor.db.dao.CacheDAO;
import com.ralvenor.exception.DBException;

import java.util.List;

/**
 * Caches the item with the highest id.
 */
public class ItemDAO extends CacheDAO<Item> implements ItemStore {
	private static final String	INSERT	= "insert into item (id, name) values (:id, :name)";
	private Item				latest;

	protected Item createBean() {
		return new Item();
	}

	protected boolean loading() {
		try {
			// If the query throws, latest is never assigned and keeps its previous value, and
			// loading reports false.
			latest = queryBean("select id, name from item where id = (select max(id) from item)", null);
			return true;
		} catch (DBException e) {
			return false;
		}
	}

	public Item latest() {
		return latest;
	}

	public void add(Item item) throws DBException {
		insert(INSERT, item);
	}

	public int rename(Item item) throws DBException {
		// The id goes in as the positional argument from the array, while :name is taken from the
		// bean.
		return update("update item set name = :name where id = ?", new Object[] { item.getId() }, item);
	}

	public int addAll(List<Item> items) throws DBException {
		return batchInsert(INSERT, items);
	}
}
