/*
 * Supplies the SQL that deletes every info_nodes row, compiled once by SharedSQLiteStatement.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InfoNodeDeleteAllStatement extends SharedSQLiteStatement {
  InfoNodeDeleteAllStatement(InfoNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    String _query = "DELETE FROM info_nodes";
    return _query;
  }
}
