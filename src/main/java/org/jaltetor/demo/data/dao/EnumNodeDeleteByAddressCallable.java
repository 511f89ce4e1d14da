/*
 * Deletes the enum_nodes row with the given address inside a transaction. An address with no row
 * leaves the table unchanged and raises no error.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class EnumNodeDeleteByAddressCallable implements Callable<Unit> {
  final EnumNodeDaoImpl dao;

  final int address;

  EnumNodeDeleteByAddressCallable(EnumNodeDaoImpl dao, int address) {
    this.dao=dao;
    this.address=address;
  }

  @Override
  public Unit call() throws java.lang.Exception {
    final SupportSQLiteStatement stmt = dao.deleteByAddressStatement.acquire();
    // Index 1 is the statement's only placeholder. The int address is widened to long for binding.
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
