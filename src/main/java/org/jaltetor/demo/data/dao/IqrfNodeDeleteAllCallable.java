/*
 * Empties iqrf_nodes inside a transaction using the shared delete-all statement. If the delete
 * throws, endTransaction rolls it back, and the statement is released in every case.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class IqrfNodeDeleteAllCallable implements Callable<Unit> {
  final IqrfNodeDaoImpl dao;

  IqrfNodeDeleteAllCallable(IqrfNodeDaoImpl dao) {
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
      dao.database.endTransaction();
      dao.deleteAllStatement.release(stmt);
    }
  }
}
