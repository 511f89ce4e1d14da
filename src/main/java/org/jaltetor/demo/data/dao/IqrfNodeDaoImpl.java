/*
 * Implements the IQRF-node DAO as suspend functions. Each method wraps its work in a Callable and
 * hands it to CoroutinesRoom.execute, which resumes the continuation with the result. Writes pass
 * true so they run in a transaction; getAll passes false. The insert adapter, the two shared
 * delete statements and the converter are built once here and reached by the callables through
 * package-visible fields.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jaltetor.demo.data.converters.StringListConverter;
import org.jaltetor.demo.data.models.IqrfNode;

public final class IqrfNodeDaoImpl implements IqrfNodeDao {
  final RoomDatabase database;

  final EntityInsertionAdapter<IqrfNode> iqrfNodeInsertAdapter;

  final SharedSQLiteStatement deleteByAddressStatement;

  final SharedSQLiteStatement deleteAllStatement;

  /**
   * Splits the TEXT standards column into a list when rows are read back.
   */
  final StringListConverter converter = new StringListConverter();

  public IqrfNodeDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.iqrfNodeInsertAdapter = new IqrfNodeInsertionAdapter(this, __db);
    this.deleteByAddressStatement = new IqrfNodeDeleteByAddressQuery(this, __db);
    this.deleteAllStatement = new IqrfNodeDeleteAllQuery(this, __db);
  }

  @Override
  public Object deleteByAddress(final int address, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new IqrfNodeDeleteByAddressTask(this,address), continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new IqrfNodeDeleteAllCallable(this), continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<IqrfNode>> continuation) {
    // Rows come back newest first. For example, timestamps 100, 300 and 200 are returned as 300,
    // 200, 100.
    final String _sql = "SELECT * FROM iqrf_nodes ORDER BY timestamp DESC";
    // No placeholders, hence 0 arguments. IqrfNodeQueryCallable releases the query after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new IqrfNodeQueryCallable(this,_statement), continuation);
  }

  @Override
  public Object insert(final IqrfNode node, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new IqrfNodeInsertTask(this,node), continuation);
  }
}
