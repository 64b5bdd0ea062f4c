/*
 * Fetches the next value of the DB2 sequence named by getName with a VALUES NEXTVAL FOR statement,
 * run through the shared DBSequence query path.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public class DB2Sequence extends DBSequence{

	public DB2Sequence()
    {
    }

    public DB2Sequence(String dbName)
    {
        super(dbName);
    }

    public DB2Sequence(Database database)
    {
        super(database);
    }

    public Number nextValue() throws DBException
    {
        return nextValue("values nextval for " + getName());
    }

    public String toString()
    {
        return "DB2Sequence[" + getName() + "]";
    }
}
