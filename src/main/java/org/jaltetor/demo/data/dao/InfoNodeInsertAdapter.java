/*
 * Maps an InfoNode onto a six-placeholder upsert into info_nodes. An existing row with the same
 * address is replaced. Each text field is checked for null and bound as SQL NULL or as a string,
 * in column order.
 */
package org.jaltetor.demo.data.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.jaltetor.demo.data.models.InfoNode;

class InfoNodeInsertAdapter extends EntityInsertionAdapter<InfoNode> {
  InfoNodeInsertAdapter(InfoNodeDaoImpl dao, RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `info_nodes` (`address`,`product`,`manufacturer`,`homePage`,`pictureUrl`,`name`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, InfoNode value) {
    stmt.bindLong(1, value.getAddress());
    // bindString is called only for non-null values; a null getter result goes through bindNull
    // instead.
    if (value.getProduct() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getProduct());
    }
    if (value.getManufacturer() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getManufacturer());
    }
    if (value.getHomePage() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getHomePage());
    }
    if (value.getPictureUrl() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPictureUrl());
    }
    if (value.getName() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getName());
    }
  }
}
