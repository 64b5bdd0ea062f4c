/*
 * Fetches the next key by selecting a nextval function called with the sequence name as a quoted
 * string literal, through the shared DBSequence query path.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public class MySQLSequence extends DBSequence{

	public MySQLSequence()
    {
    }

    public MySQLSequence(String dbName)
    {
        super(dbName);
    }

    public MySQLSequence(Database database)
    {
        super(database);
    }

    public Number nextValue() throws DBException
    {
        return nextValue("select nextval('" + getName() + "')");
    }

    public String toString()
    {
        return "MySQLSequence[" + getName() + "]";
    }

}
