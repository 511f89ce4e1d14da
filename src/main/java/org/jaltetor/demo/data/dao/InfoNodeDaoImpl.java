/*
 * Implements the info-node data access on Room by turning each suspend call into a Callable run
 * through CoroutinesRoom.execute with the caller's continuation. The constructor builds one
 * insertion adapter and three shared statements on the same database, and the task objects reach
 * them through this instance's fields, so all fields are set before any DAO method can run. Writes
 * pass true to run inside a transaction; the read passes false.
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

import org.jaltetor.demo.data.models.InfoNode;

public final class InfoNodeDaoImpl implements InfoNodeDao {
  final RoomDatabase database;
  final EntityInsertionAdapter<InfoNode> infoNodeInsertAdapter;
  final SharedSQLiteStatement updateNameStatement;
  final SharedSQLiteStatement deleteByAddressStatement;
  final SharedSQLiteStatement deleteAllStatement;
  /**
   * Each statement helper receives this DAO, so tasks can later read the database and statement
   * fields from it.
   */
  public InfoNodeDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.infoNodeInsertAdapter = new InfoNodeInsertAdapter(this, __db);
    this.updateNameStatement = new InfoNodeUpdateNameStatement(this, __db);
    this.deleteByAddressStatement = new InfoNodeDeleteByAddressStatement(this, __db);
    this.deleteAllStatement = new InfoNodeDeleteAllStatement(this, __db);
  }

  @Override
  public Object deleteByAddress(final int address, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new InfoNodeDeleteByAddressCallable(this, address), continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new InfoNodeDeleteAllCallable(this), continuation);
  }

  @Override
  public Object getAll(Continuation<? super List<InfoNode>> continuation) {
    final String _sql = "SELECT * FROM info_nodes";
    // The query has zero bind arguments; SelectAllInfoNodesCallable releases it after reading, so
    // each getAll call acquires a fresh one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(database, false, new SelectAllInfoNodesCallable(this, _statement), continuation);
  }

  @Override
  public Object insert(final InfoNode info, Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, new InfoNodeInsertCallable(this, info), continuation);
  }

  @Override
  public Object updateName(final int address, final String name,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new InfoNodeUpdateNameCallable(this, name, address), continuation);
  }
}
