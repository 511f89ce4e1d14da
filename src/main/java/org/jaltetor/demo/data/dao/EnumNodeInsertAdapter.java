/*
 * Maps an EnumNode onto a six-placeholder upsert into enum_nodes. Because address is the primary
 * key, inserting an existing address replaces the old row rather than failing.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.jaltetor.demo.data.models.EnumNode;

class EnumNodeInsertAdapter extends EntityInsertionAdapter<EnumNode> {
  final EnumNodeDaoImpl dao;

  EnumNodeInsertAdapter(EnumNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao=dao;
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `enum_nodes` (`address`,`redLed`,`greenLed`,`binouts`,`lights`,`sensors`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, EnumNode value) {
    stmt.bindLong(1, value.getAddress());
    final int _tmp;
    // SQLite has no boolean type, so the flag is stored as 1 or 0. EnumNodeQueryCallable reads any
    // nonzero value back as true.
    _tmp = value.getRedLed() ? 1 : 0;
    stmt.bindLong(2, _tmp);
    final int _tmp_1;
    _tmp_1 = value.getGreenLed() ? 1 : 0;
    stmt.bindLong(3, _tmp_1);
    stmt.bindLong(4, value.getBinouts());
    stmt.bindLong(5, value.getLights());
    final String _tmp_2;
    // The sensor list is turned into text by the converter. If the converter returns null, SQL
    // NULL is bound instead of a string.
    _tmp_2 = dao.converter.serializeSensors(value.getSensors());
    if (_tmp_2 == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, _tmp_2);
    }
  }
}
