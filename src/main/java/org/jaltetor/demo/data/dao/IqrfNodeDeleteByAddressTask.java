/*
 * Deletes the iqrf_nodes rows for one address inside a transaction, reusing the DAO's shared
 * delete statement.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class IqrfNodeDeleteByAddressTask implements Callable<Unit> {
  final IqrfNodeDaoImpl dao;
  final int address;

  IqrfNodeDeleteByAddressTask(IqrfNodeDaoImpl dao, int address) {
    this.dao = dao;
    this.address = address;
  }

  @Override
  public Unit call() throws Exception {
    final SupportSQLiteStatement _stmt = dao.deleteByAddressStatement.acquire();
    _stmt.bindLong(1, address);
    dao.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      dao.database.endTransaction();
      dao.deleteByAddressStatement.release(_stmt);
    }
  }
}
