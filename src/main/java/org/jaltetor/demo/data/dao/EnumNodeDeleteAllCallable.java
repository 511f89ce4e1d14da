/*
 * Empties enum_nodes inside a transaction, using the DAO's shared delete-all statement.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class EnumNodeDeleteAllCallable implements Callable<Unit> {
  final EnumNodeDaoImpl dao;

  EnumNodeDeleteAllCallable(EnumNodeDaoImpl dao) {
    this.dao=dao;
  }

  @Override
  public Unit call() throws java.lang.Exception {
    final SupportSQLiteStatement stmt = dao.deleteAllStatement.acquire();
    dao.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
      // rolls back. The statement is returned in either case so the next caller can acquire it.
      dao.database.endTransaction();
      dao.deleteAllStatement.release(stmt);
    }
  }
}
