/*
 * Supplies the UPDATE that sets the name of one info_nodes row. Its first placeholder is the name
 * and its second the address.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class InfoNodeUpdateNameStatement extends SharedSQLiteStatement {
  InfoNodeUpdateNameStatement(InfoNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    String _query = "UPDATE info_nodes SET name= ? WHERE address =?";
    return _query;
  }
}
