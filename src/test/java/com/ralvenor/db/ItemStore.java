/*
 * Operations on ITEM that a caller sees: read the cached latest row, insert, rename and batch
 * insert.
 */
package com.ralvenor.db;

import com.ralvenor.exception.DBException;

import java.util.List;

/**
 * The DAO interface a program asks DAOFactory for.
 */
public interface ItemStore {
	Item latest();

	void add(Item item) throws DBException;

	int rename(Item item) throws DBException;

	int addAll(List<Item> items) throws DBException;
}
