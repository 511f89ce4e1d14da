/*
 * Supplies the SQL that deletes every enum_nodes row. SharedSQLiteStatement compiles it once and
 * hands it out through acquire.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class EnumNodeDeleteAllStatement extends SharedSQLiteStatement {
  EnumNodeDeleteAllStatement(EnumNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    String _query = "DELETE FROM enum_nodes";
    return _query;
  }
}
