/*
 * Supplies the SQL that deletes the single enum_nodes row matching the bound address.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class EnumNodeDeleteByAddressStatement extends SharedSQLiteStatement {
  EnumNodeDeleteByAddressStatement(EnumNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    String _query = "DELETE FROM enum_nodes WHERE address = ?";
    return _query;
  }
}
