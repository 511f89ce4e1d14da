/*
 * Implements the enum-node DAO as suspend functions. Each method wraps a Callable and hands it to
 * CoroutinesRoom.execute, which runs it away from the caller's thread and resumes the continuation
 * with the result. The insert adapter and the two shared delete statements are built once per DAO
 * and reused on every call. The callables reach them, the database and the converter through these
 * package-visible fields. Write methods pass true to run inside a transaction; getAll passes
 * false.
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

import org.jaltetor.demo.data.converters.SensorListConverter;
import org.jaltetor.demo.data.models.EnumNode;

public final class EnumNodeDaoImpl implements EnumNodeDao {
  final RoomDatabase database;

  final EntityInsertionAdapter<EnumNode> enumNodeInsertAdapter;

  final SharedSQLiteStatement deleteByAddressStatement;

  final SharedSQLiteStatement deleteAllStatement;

  /**
   * Converts the sensor list to and from the TEXT sensors column. The insert adapter and the query
   * callable both use it.
   */
  final SensorListConverter converter = new SensorListConverter();

  public EnumNodeDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.enumNodeInsertAdapter = new EnumNodeInsertAdapter(this, __db);
    this.deleteByAddressStatement = new EnumNodeDeleteByAddressStatement(this, __db);
    this.deleteAllStatement = new EnumNodeDeleteAllStatement(this, __db);
  }

  @Override
  public Object insert(final EnumNode node, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new EnumNodeInsertCallable(this,node), continuation);
  }

  @Override
  public Object deleteByAddress(final int address, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new EnumNodeDeleteByAddressCallable(this,address), continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new EnumNodeDeleteAllCallable(this), continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<EnumNode>> continuation) {
    final String _sql = "SELECT * FROM enum_nodes";
    // The query has no placeholders, hence 0 arguments. The query callable releases it back to the
    // pool after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new EnumNodeQueryCallable(this,_statement), continuation);
  }
}
