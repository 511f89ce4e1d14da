/*
 * Supplies the SQL that deletes the single info_nodes row matching the bound address.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InfoNodeDeleteByAddressStatement extends SharedSQLiteStatement {
  InfoNodeDeleteByAddressStatement(InfoNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    String _query = "DELETE FROM info_nodes WHERE address = ?";
    return _query;
  }
}
