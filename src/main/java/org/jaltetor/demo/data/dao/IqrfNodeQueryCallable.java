/*
 * Reads every row of the DAO's query into an IqrfNode list, in the order the SQL gives: newest
 * timestamp first. Column positions are resolved once by name. Each row's values are gathered
 * first and passed to the IqrfNode constructor, rather than set one by one. The cursor is closed
 * and the query released in finally.
 */
package org.jaltetor.demo.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.IqrfNode;

class IqrfNodeQueryCallable implements Callable<List<IqrfNode>> {
  final IqrfNodeDaoImpl dao;

  final RoomSQLiteQuery statement;

  IqrfNodeQueryCallable(IqrfNodeDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao=dao;
    this.statement=statement;
  }

  @Override
  public List<IqrfNode> call() throws java.lang.Exception {
    // false skips copying the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(dao.database, statement, false, null);
    try {
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfHwpid = CursorUtil.getColumnIndexOrThrow(_cursor, "hwpid");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfStandards = CursorUtil.getColumnIndexOrThrow(_cursor, "standards");
      // Presized to the row count; an empty table yields an empty list.
      final List<IqrfNode> _result = new ArrayList<IqrfNode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IqrfNode _item;
        final int _tmpAddress;
        _tmpAddress = _cursor.getInt(_cursorIndexOfAddress);
        final int _tmpHwpid;
        _tmpHwpid = _cursor.getInt(_cursorIndexOfHwpid);
        final long _tmpTimestamp;
        // Read with getLong so values above 2^31−1 keep all 64 bits, which getInt would cut off.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStandards);
        final List<String> _tmpStandards;
        // The converter turns the stored text back into the list of standard names.
        _tmpStandards = dao.converter.splitToList(_tmp);
        _item = new IqrfNode(_tmpAddress,_tmpHwpid,_tmpTimestamp,_tmpStandards);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Hands the query back to RoomSQLiteQuery's pool, so it is not reused after this call.
      statement.release();
    }
  }
}
