/*
 * Base for sequences kept in a database: each subclass builds a dialect-specific query from the
 * sequence name, and nextValue(String) runs it through a fresh BaseDAO and returns the first
 * column of the row. The padded and prefixed string forms build on the subclass's nextValue. The
 * database comes from a constructor or setter, or is created with defaults on first use.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.db.bean.ArrayBean;
import com.ralvenor.db.dao.BaseDAO;
import com.ralvenor.db.dao.Sequence;
import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;
import com.ralvenor.util.ByteUtil;

public abstract class DBSequence implements Sequence {

	private String name;
    private Database database;

    private class SeqDAO extends BaseDAO<ArrayBean> {

    	private SeqDAO(Database database){
    		super(database);
    	}

        @Override
		protected ArrayBean createBean() {
			return new ArrayBean();
		}

        public Number nextValue(String sql) throws DBException
        {
            try
            {
                // Runs the query with no parameters; a null result means no row came back and is
                // reported as a DBException naming the sequence.
                ArrayBean nextSeq = queryBean(sql, null);
                if(nextSeq == null)
                    throw new DBException("S04", "fetch sequence failed,name=[" + DBSequence.this.getName() + "]!");
                // The first column must already be a Number; any other type fails the cast and is
                // rewrapped as a DBException, while DBExceptions pass through unchanged.
                return (Number)nextSeq.get(0);
            }
            catch(DBException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new DBException("S04", "FETCH SEQUENCE FAIL",e);
            }
        }
    }

    public DBSequence()
    {
    }

    public DBSequence(String dbName)
    {
        this(new Database(dbName));
        
    }

    public DBSequence(Database database)
    {
        this.database = database;
    }

    public void setDatabase(Database database)
    {
        this.database = database;
    }

    public Database getDatabase()
    {
        if(database == null)
            database = new Database();
        return database;
    }

    public String getDBName()
    {
        return getDatabase().getName();
    }

    public abstract Number nextValue()
        throws DBException;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String nextValue(int len)  throws DBException
    {
    	Number num = this.nextValue();
		if(num!=null){
			return new String(ByteUtil.prevFilling(num.toString(), "8859_1", (byte)'0', len));
		}
		throw new DBException("S04","sequecne Value is null!");
    }
    
    public String nextValue(String prefix, int len) throws DBException
    {
        return prefix + this.nextValue(len);
    }
    
    public String toString()
    {
        return "Sequence[" + getName() + "]";
    }
    
    protected final Number nextValue(String sql) throws DBException
    {
        // A new DAO per call, bound to getDatabase(), so no DAO state carries over between
        // fetches.
        return new SeqDAO(this.getDatabase()).nextValue(sql);
    }

}
