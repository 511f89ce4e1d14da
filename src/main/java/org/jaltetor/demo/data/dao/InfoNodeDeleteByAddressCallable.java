/*
 * Deletes the info_nodes row with the given address inside a transaction. A missing address
 * changes nothing and raises no error.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class InfoNodeDeleteByAddressCallable implements Callable<Unit> {
  final InfoNodeDaoImpl dao;

  final int address;

  InfoNodeDeleteByAddressCallable(InfoNodeDaoImpl dao, int address) {
    this.dao=dao;
    this.address=address;
  }

  @Override
  public Unit call() throws java.lang.Exception {
    final SupportSQLiteStatement stmt = dao.deleteByAddressStatement.acquire();
    // The address fills the single placeholder of the shared statement.
    stmt.bindLong(1, address);
    dao.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
      dao.deleteByAddressStatement.release(stmt);
    }
  }
}
