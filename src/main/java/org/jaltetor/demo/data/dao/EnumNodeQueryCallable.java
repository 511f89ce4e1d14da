/*
 * Reads every enum_nodes row into a list of EnumNode. Column positions are looked up once by name,
 * then each row is copied field by field into a new EnumNode through its setters. An empty table
 * yields an empty list. The cursor is closed and the query released in finally, even if a read
 * throws.
 */
package org.jaltetor.demo.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.EnumNode;
import org.jaltetor.demo.data.models.Sensor;

class EnumNodeQueryCallable implements Callable<List<EnumNode>> {
  final EnumNodeDaoImpl dao;

  final RoomSQLiteQuery statement;

  EnumNodeQueryCallable(EnumNodeDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao=dao;
    this.statement=statement;
  }

  @Override
  public List<EnumNode> call() throws java.lang.Exception {
    // false skips copying the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
    try {
      // getColumnIndexOrThrow fails when a column is missing, so a schema mismatch raises an error
      // instead of reading the wrong column.
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfRedLed = CursorUtil.getColumnIndexOrThrow(_cursor, "redLed");
      final int _cursorIndexOfGreenLed = CursorUtil.getColumnIndexOrThrow(_cursor, "greenLed");
      final int _cursorIndexOfBinouts = CursorUtil.getColumnIndexOrThrow(_cursor, "binouts");
      final int _cursorIndexOfLights = CursorUtil.getColumnIndexOrThrow(_cursor, "lights");
      final int _cursorIndexOfSensors = CursorUtil.getColumnIndexOrThrow(_cursor, "sensors");
      // The list is presized to the row count, so adding rows never grows it.
      final List<EnumNode> _result = new ArrayList<EnumNode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EnumNode _item;
        _item = new EnumNode();
        final int _tmpAddress;
        _tmpAddress = _cursor.getInt(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final boolean _tmpRedLed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRedLed);
        // Stored 1 becomes true and 0 becomes false; any other nonzero value also becomes true.
        _tmpRedLed = _tmp != 0;
        _item.setRedLed(_tmpRedLed);
        final boolean _tmpGreenLed;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfGreenLed);
        _tmpGreenLed = _tmp_1 != 0;
        _item.setGreenLed(_tmpGreenLed);
        final int _tmpBinouts;
        _tmpBinouts = _cursor.getInt(_cursorIndexOfBinouts);
        _item.setBinouts(_tmpBinouts);
        final int _tmpLights;
        _tmpLights = _cursor.getInt(_cursorIndexOfLights);
        _item.setLights(_tmpLights);
        final List<Sensor> _tmpSensors;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSensors);
        // The raw text, which may be null, is handed to the converter, and whatever it returns
        // becomes the node's sensor list.
        _tmpSensors = dao.converter.parseSensors(_tmp_2);
        _item.setSensors(_tmpSensors);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to RoomSQLiteQuery's pool, so it must not be used again after this call.
      statement.release();
    }
  }
}
