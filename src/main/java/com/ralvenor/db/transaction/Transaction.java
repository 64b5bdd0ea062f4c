package com.ralvenor.db.transaction;

import com.ralvenor.db.dao.BaseDAO;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

/**
 * Callers set the database before any other call. DAOs registered here share that database, so
 * their work falls inside the same begin and commit or rollback.
 */
public interface Transaction {

    /**
     * set transaction's database object
     * @param database
     */
    public void setDatabase(Database database);

    /**
     * open database
     * @throws DBException
     */
    public void open() throws DBException;

    /**
     * register DAO to this transaction's database.
     * @param dao
     */
    public void registDAO(BaseDAO dao);

    /**
     * start transaction
     * @throws DBException
     */
    public void begin() throws DBException;

    /**
     * commit the transaction
     *
     * @throws DBException     db exception
     */
    public void commit() throws DBException;

    /**
     * close database
     */
    public void close();

    /**
     * rollback transaction
     */
    public void rollback();
}
