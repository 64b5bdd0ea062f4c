/*
 * Fetches the next key by selecting the named Oracle sequence's NEXTVAL from DUAL, through the
 * shared DBSequence query path that returns the first column.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.db.sql.Database;
import com.ralvenor.exception.DBException;

public class OracleSequence extends DBSequence {

  public OracleSequence() {
  }

  public OracleSequence(String dbName) {
    super(dbName);
  }

  public OracleSequence(Database database) {
    super(database);
  }

  @Override
  public Number nextValue() throws DBException {
    return nextValue("select " + getName() + ".nextval from dual");
  }

  @Override
  public String toString() {
    return "OracleSequence[" + getName() + "]";
  }
}
