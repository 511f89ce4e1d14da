/*
 * Supplies the unconditional delete of every iqrf_nodes row as a Room shared statement, compiled
 * once and reused on later acquires.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class IqrfNodeDeleteAllQuery extends SharedSQLiteStatement {
  IqrfNodeDeleteAllQuery(IqrfNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM iqrf_nodes";
    return _query;
  }
}
