/*
 * Supplies the SQL that deletes iqrf_nodes rows whose address matches the single placeholder,
 * which callers bind at index 1 before executing.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IqrfNodeDeleteByAddressQuery extends SharedSQLiteStatement {
  IqrfNodeDeleteByAddressQuery(IqrfNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM iqrf_nodes WHERE address = ?";
    return _query;
  }
}
