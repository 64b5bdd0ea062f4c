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

    /**
     * Runs DB2's VALUES NEXTVAL FOR; the name is appended as is, so it must be a valid sequence
     * identifier.
     */
    public Number nextValue() throws DBException
    {
        String sql = (new StringBuilder("values nextval for ")).append(getName()).toString();
        return nextValue(sql);
    }

    public String toString()
    {
        return (new StringBuilder("DB2Sequence[")).append(getName()).append("]").toString();
    }
}
