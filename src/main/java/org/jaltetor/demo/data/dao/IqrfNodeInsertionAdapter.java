/*
 * Maps an IqrfNode onto the iqrf_nodes insert, replacing any row that conflicts on a unique or
 * primary key instead of failing.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.jaltetor.demo.data.models.IqrfNode;

class IqrfNodeInsertionAdapter extends EntityInsertionAdapter<IqrfNode> {
  final IqrfNodeDaoImpl dao;

  IqrfNodeInsertionAdapter(IqrfNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `iqrf_nodes` (`address`,`hwpid`,`timestamp`,`standards`) VALUES (?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, IqrfNode value) {
    statement.bindLong(1, value.getAddress());
    statement.bindLong(2, value.getHwpid());
    statement.bindLong(3, value.getTimestamp());
    // Standards go through the DAO's converter into one string; a null result is stored as SQL
    // NULL because bindString does not accept null.
    final String _tmp = dao.converter.joinStrings(value.getStandards());
    if (_tmp == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, _tmp);
    }
  }
}
