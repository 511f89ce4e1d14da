/*
 * Renames the info_nodes row with the given address inside a transaction. If no row has that
 * address, nothing changes.
 */
package org.jaltetor.demo.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class InfoNodeUpdateNameCallable implements Callable<Unit> {
  final InfoNodeDaoImpl dao;

  final String name;

  final int address;

  InfoNodeUpdateNameCallable(InfoNodeDaoImpl dao, String name, int address) {
    this.dao=dao;
    this.name=name;
    this.address=address;
  }

  @Override
  public Unit call() throws java.lang.Exception {
    final SupportSQLiteStatement stmt = dao.updateNameStatement.acquire();
    // A null name is bound as SQL NULL rather than passed to bindString.
    if (name == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, name);
    }
    // The address goes in the second placeholder, matching the order of the UPDATE: name first,
    // then address.
    stmt.bindLong(2, address);
    dao.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      dao.database.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      // The shared statement is returned even when the update throws, so later renames can acquire
      // it.
      dao.database.endTransaction();
      dao.updateNameStatement.release(stmt);
    }
  }
}
