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
    // Selects from Oracle's one-row dual table; each call advances the sequence even if the value
    // is discarded.
    String sql = new StringBuilder("select ").append(getName()).append(
      ".nextval from dual").toString();
    return nextValue(sql);
  }

  @Override
  public String toString() {
    return new StringBuilder("OracleSequence[").append(getName()).append("]")
      .toString();
  }
}
