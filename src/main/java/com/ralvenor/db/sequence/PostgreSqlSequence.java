/*
 * Fetches the next key with PostgreSQL's nextval function, passing the sequence name as a quoted
 * string literal, through the shared DBSequence query path that returns the first column.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public class PostgreSqlSequence extends DBSequence {
	
    public PostgreSqlSequence()
    {
    }

    public PostgreSqlSequence(String dbName)
    {
        super(dbName);
    }

    public PostgreSqlSequence(Database database)
    {
        super(database);
    }

    public Number nextValue() throws DBException
    {
        return nextValue("select nextval('" + getName() + "')");
    }

    public String toString()
    {
        return "PostgreSqlSequence[" + getName() + "]";
    }

}
