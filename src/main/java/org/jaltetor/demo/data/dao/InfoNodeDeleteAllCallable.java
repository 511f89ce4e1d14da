/*
 * Empties info_nodes in one transaction. The shared statement is acquired before the transaction
 * and released in finally, so a failed delete rolls back and the statement is still freed.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class InfoNodeDeleteAllCallable implements Callable<Unit> {
  final InfoNodeDaoImpl dao;

  InfoNodeDeleteAllCallable(InfoNodeDaoImpl dao) {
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
