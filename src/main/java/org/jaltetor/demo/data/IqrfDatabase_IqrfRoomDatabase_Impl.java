/*
 * Builds the SQLite layer behind the Room database. createOpenHelper wraps a delegate that
 * creates, drops, migrates and validates the three node tables, plus a master table holding an
 * identity hash, and passes it to the configured helper factory. The invalidation tracker watches
 * the same three tables so observers of them hear of changes. When the file opens, onOpen stores
 * the connection and starts the tracker before any registered callbacks run. Each of the three
 * getters builds its DAO lazily, once, and gives it this database.
 */
package org.jaltetor.demo.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jaltetor.demo.data.dao.EnumNodeDao;
import org.jaltetor.demo.data.dao.EnumNodeDaoImpl;
import org.jaltetor.demo.data.dao.InfoNodeDao;
import org.jaltetor.demo.data.dao.InfoNodeDaoImpl;
import org.jaltetor.demo.data.dao.IqrfNodeDao;
import org.jaltetor.demo.data.dao.IqrfNodeDaoImpl;

public final class IqrfDatabase_IqrfRoomDatabase_Impl extends IqrfDatabase.IqrfRoomDatabase {
  /**
   * Built on the first getNodeDao call. It is volatile so the getter's unlocked fast-path read
   * sees a fully constructed instance published by another thread.
   */
  private volatile IqrfNodeDao nodeDao;

  private volatile InfoNodeDao infoDao;

  private volatile EnumNodeDao enumDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 18 is the schema version handed to RoomOpenHelper. The two hash strings passed after the
    // delegate are checked against the one stored in room_master_table when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(18) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table is keyed by address, so it holds at most one row per address. The INSERT OR
        // REPLACE adapters rely on this to overwrite an existing node.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `iqrf_nodes` (`address` INTEGER NOT NULL, `hwpid` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `standards` TEXT NOT NULL, PRIMARY KEY(`address`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `info_nodes` (`address` INTEGER NOT NULL, `product` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `homePage` TEXT NOT NULL, `pictureUrl` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`address`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `enum_nodes` (`address` INTEGER NOT NULL, `redLed` INTEGER NOT NULL, `greenLed` INTEGER NOT NULL, `binouts` INTEGER NOT NULL, `lights` INTEGER NOT NULL, `sensors` TEXT NOT NULL, PRIMARY KEY(`address`))");
        // Row 42 of this table holds the identity hash. INSERT OR REPLACE lets a re-create
        // overwrite it instead of failing on the existing id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c7a27b5a831fb4ab77e66d62a218bf6')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. room_master_table is kept and its row is
        // overwritten when the tables are created again. Registered callbacks are then told that
        // data was destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `iqrf_nodes`");
        _db.execSQL("DROP TABLE IF EXISTS `info_nodes`");
        _db.execSQL("DROP TABLE IF EXISTS `enum_nodes`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The tables already exist at this point, so callbacks may seed or inspect them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first, so the tracker set up on the next line and the callbacks
        // that follow see an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers so that migration steps can alter tables without old
        // triggers firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read reports
        // from SQLite. The first table that differs returns an invalid result whose message names
        // the entity and shows both shapes. Each Column gives the type, NOT NULL as true, and the
        // primary-key position: 1 for address, 0 for the other columns. No column has a default.
        // For example, if enum_nodes lacked lights, the first two checks would pass and the
        // enum_nodes check would fail.
        final HashMap<String, TableInfo.Column> _columnsIqrfNodes = new HashMap<String, TableInfo.Column>(4);
        _columnsIqrfNodes.put("address", new TableInfo.Column("address", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIqrfNodes.put("hwpid", new TableInfo.Column("hwpid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIqrfNodes.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIqrfNodes.put("standards", new TableInfo.Column("standards", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIqrfNodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIqrfNodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIqrfNodes = new TableInfo("iqrf_nodes", _columnsIqrfNodes, _foreignKeysIqrfNodes, _indicesIqrfNodes);
        final TableInfo _existingIqrfNodes = TableInfo.read(_db, "iqrf_nodes");
        if (!_infoIqrfNodes.equals(_existingIqrfNodes)) {
          return new RoomOpenHelper.ValidationResult(false, "iqrf_nodes(org.jaltetor.demo.data.models.IqrfNode).\n"
                  + " Expected:\n" + _infoIqrfNodes + "\n"
                  + " Found:\n" + _existingIqrfNodes);
        }
        final HashMap<String, TableInfo.Column> _columnsInfoNodes = new HashMap<String, TableInfo.Column>(6);
        _columnsInfoNodes.put("address", new TableInfo.Column("address", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNodes.put("product", new TableInfo.Column("product", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNodes.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNodes.put("homePage", new TableInfo.Column("homePage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNodes.put("pictureUrl", new TableInfo.Column("pictureUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInfoNodes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInfoNodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInfoNodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInfoNodes = new TableInfo("info_nodes", _columnsInfoNodes, _foreignKeysInfoNodes, _indicesInfoNodes);
        final TableInfo _existingInfoNodes = TableInfo.read(_db, "info_nodes");
        if (!_infoInfoNodes.equals(_existingInfoNodes)) {
          return new RoomOpenHelper.ValidationResult(false, "info_nodes(org.jaltetor.demo.data.models.InfoNode).\n"
                  + " Expected:\n" + _infoInfoNodes + "\n"
                  + " Found:\n" + _existingInfoNodes);
        }
        final HashMap<String, TableInfo.Column> _columnsEnumNodes = new HashMap<String, TableInfo.Column>(6);
        _columnsEnumNodes.put("address", new TableInfo.Column("address", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnumNodes.put("redLed", new TableInfo.Column("redLed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnumNodes.put("greenLed", new TableInfo.Column("greenLed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnumNodes.put("binouts", new TableInfo.Column("binouts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnumNodes.put("lights", new TableInfo.Column("lights", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEnumNodes.put("sensors", new TableInfo.Column("sensors", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEnumNodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEnumNodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEnumNodes = new TableInfo("enum_nodes", _columnsEnumNodes, _foreignKeysEnumNodes, _indicesEnumNodes);
        final TableInfo _existingEnumNodes = TableInfo.read(_db, "enum_nodes");
        if (!_infoEnumNodes.equals(_existingEnumNodes)) {
          return new RoomOpenHelper.ValidationResult(false, "enum_nodes(org.jaltetor.demo.data.models.EnumNode).\n"
                  + " Expected:\n" + _infoEnumNodes + "\n"
                  + " Found:\n" + _existingEnumNodes);
        }
        // Reached only when all three tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c7a27b5a831fb4ab77e66d62a218bf6", "2ef11ee808e24dfe2cba2966d70485d7");
    // The file name comes from the configuration. For SupportSQLiteOpenHelper a null name means an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfig.name(configuration.name);
    _sqliteConfig.callback(_openCallback);
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty. Only the three named tables are
    // tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "iqrf_nodes","info_nodes","enum_nodes");
  }

  @Override
  public void clearAllTables() {
    // Empties the three tables in one transaction; the tables themselves stay. Must not run on the
    // main thread.
    super.assertNotMainThread();
    // The writable connection is fetched before the transaction, because the finally block still
    // needs it after endTransaction.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `iqrf_nodes`");
      _db.execSQL("DELETE FROM `info_nodes`");
      _db.execSQL("DELETE FROM `enum_nodes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Frees the space of the deleted rows once no transaction is open any more.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, this step is skipped rather than failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking. The volatile field is read without a lock on the fast path, then
   * rechecked under the lock so that two racing threads create only one DAO.
   */
  @Override
  public IqrfNodeDao getNodeDao() {
    if (nodeDao != null) {
      return nodeDao;
    } else {
      synchronized(this) {
        if(nodeDao == null) {
          nodeDao = new IqrfNodeDaoImpl(this);
        }
        return nodeDao;
      }
    }
  }

  @Override
  public InfoNodeDao getInfoDao() {
    // Same lazy, single-instance pattern as getNodeDao, for the info-node DAO.
    if (infoDao != null) {
      return infoDao;
    } else {
      synchronized(this) {
        if(infoDao == null) {
          infoDao = new InfoNodeDaoImpl(this);
        }
        return infoDao;
      }
    }
  }

  @Override
  public EnumNodeDao getEnumDao() {
    // Same lazy, single-instance pattern as getNodeDao, for the enum-node DAO.
    if (enumDao != null) {
      return enumDao;
    } else {
      synchronized(this) {
        if(enumDao == null) {
          enumDao = new EnumNodeDaoImpl(this);
        }
        return enumDao;
      }
    }
  }
}
