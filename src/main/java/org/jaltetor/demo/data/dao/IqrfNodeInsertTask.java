/*
 * Inserts one IqrfNode through the DAO's insertion adapter inside a transaction and returns the
 * new row id.
 */
package org.jaltetor.demo.data.dao;

import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.IqrfNode;

class IqrfNodeInsertTask implements Callable<Long> {
  final IqrfNodeDaoImpl dao;
  final IqrfNode node;

  IqrfNodeInsertTask(IqrfNodeDaoImpl dao, IqrfNode node) {
    this.dao = dao;
    this.node = node;
  }

  @Override
  public Long call() throws Exception {
    dao.database.beginTransaction();
    try {
      long _result = dao.iqrfNodeInsertAdapter.insertAndReturnId(node);
      // Commit is marked only after the insert succeeds; an exception skips this, so
      // endTransaction rolls back.
      dao.database.setTransactionSuccessful();
      return _result;
    } finally {
      dao.database.endTransaction();
    }
  }
}
