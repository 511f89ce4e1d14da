/*
 * Runs the upsert inside a transaction and returns the row id SQLite reports. Because address is
 * an INTEGER primary key, that id equals the address; inserting address 5 yields 5.
 */
package org.jaltetor.demo.data.dao;

import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.EnumNode;

class EnumNodeInsertCallable implements Callable<Long> {
  final EnumNodeDaoImpl dao;

  final EnumNode entity;

  EnumNodeInsertCallable(EnumNodeDaoImpl dao, EnumNode entity) {
    this.dao=dao;
    this.entity=entity;
  }

  @Override
  public Long call() throws java.lang.Exception {
    dao.database.beginTransaction();
    try {
      long _result = dao.enumNodeInsertAdapter.insertAndReturnId(entity);
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
    }
  }
}
