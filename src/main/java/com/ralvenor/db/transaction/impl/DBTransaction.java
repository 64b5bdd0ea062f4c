/*
 * Implements the transaction contract by forwarding each call to one shared Database. setDatabase
 * must supply that object before open, begin, registDAO or any other call, and DAOs registered
 * here reuse the same object.
 */
package com.ralvenor.db.transaction.impl;

import com.ralvenor.db.dao.BaseDAO;
import com.ralvenor.db.sql.Database;
import com.ralvenor.db.transaction.Transaction;
import com.ralvenor.exception.DBException;

public class DBTransaction implements Transaction {

    private transient Database database;

    @Override
    public void setDatabase(Database database) {
        this.database = database;
    }

    @Override
    public void open() throws DBException {
        this.database.open();
    }

    /**
     * Opens the database first only when it is not already open, so begin works whether or not
     * open was called before it.
     */
    public void begin() throws DBException {
        if (!this.database.isOpen()) {
            this.database.open();
        }
        this.database.transationBegin();
    }

    @Override
    public void registDAO(BaseDAO dao) {
        // DAO 注入数据库关联
        dao.setDatabase(this.database);
    }

    public void commit() throws DBException {
        this.database.transationCommit(true);
    }

    @Override
    public void close() {
        this.database.close();
    }

    @Override
    public void rollback() {
        this.database.rollback();
    }

}
