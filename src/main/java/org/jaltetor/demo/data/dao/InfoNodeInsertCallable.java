/*
 * Runs the info-node upsert inside a transaction and returns the row id SQLite reports. With
 * address as the INTEGER primary key, that id is the address itself.
 */
package org.jaltetor.demo.data.dao;

import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.InfoNode;

class InfoNodeInsertCallable implements Callable<Long> {
  final InfoNodeDaoImpl dao;

  final InfoNode entity;

  InfoNodeInsertCallable(InfoNodeDaoImpl dao, InfoNode entity) {
    this.dao=dao;
    this.entity=entity;
  }

  @Override
  public Long call() throws java.lang.Exception {
    dao.database.beginTransaction();
    try {
      long _result = dao.infoNodeInsertAdapter.insertAndReturnId(entity);
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
    }
  }
}
