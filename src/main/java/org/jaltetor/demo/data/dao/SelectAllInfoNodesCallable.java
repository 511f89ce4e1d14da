/*
 * Runs the select-all query for info_nodes and converts every cursor row into an InfoNode, in
 * cursor order. Column positions are resolved by name once; then each row reads address as an int
 * and the five text columns as strings for the InfoNode constructor. The cursor and the pooled
 * query are both given back in finally, so each instance needs a freshly acquired query, as getAll
 * provides.
 */
package org.jaltetor.demo.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jaltetor.demo.data.models.InfoNode;

class SelectAllInfoNodesCallable implements Callable<List<InfoNode>> {
  final InfoNodeDaoImpl dao;
  final RoomSQLiteQuery statement;

  SelectAllInfoNodesCallable(InfoNodeDaoImpl dao, RoomSQLiteQuery statement) {
    this.dao = dao;
    this.statement = statement;
  }

  @Override
  public List<InfoNode> call() throws Exception {
    final Cursor c = DBUtil.query(dao.database, statement, false, null);
    try {
      // Throws if the result lacks any of these columns, so the failure comes before any row is
      // read rather than partway through the loop.
      final int __cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(c, "address");
      final int __cursorIndexOfProduct = CursorUtil.getColumnIndexOrThrow(c, "product");
      final int __cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(c, "manufacturer");
      final int __cursorIndexOfHomePage = CursorUtil.getColumnIndexOrThrow(c, "homePage");
      final int __cursorIndexOfPictureUrl = CursorUtil.getColumnIndexOrThrow(c, "pictureUrl");
      final int __cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(c, "name");
      // Capacity matches the row count, and an empty table yields an empty list, not null.
      final List<InfoNode> _result = new ArrayList<InfoNode>(c.getCount());
      while(c.moveToNext()) {
        final InfoNode _item;
        final int _tmpAddress;
        _tmpAddress = c.getInt(__cursorIndexOfAddress);
        final String _tmpProduct;
        _tmpProduct = c.getString(__cursorIndexOfProduct);
        final String _tmpManufacturer;
        _tmpManufacturer = c.getString(__cursorIndexOfManufacturer);
        final String _tmpHomePage;
        _tmpHomePage = c.getString(__cursorIndexOfHomePage);
        final String _tmpPictureUrl;
        _tmpPictureUrl = c.getString(__cursorIndexOfPictureUrl);
        final String _tmpName;
        _tmpName = c.getString(__cursorIndexOfName);
        _item = new InfoNode(_tmpAddress,_tmpProduct,_tmpManufacturer,_tmpHomePage,_tmpPictureUrl,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      c.close();
      statement.release();
    }
  }
}
