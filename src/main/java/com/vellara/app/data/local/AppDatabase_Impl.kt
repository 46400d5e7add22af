/*
 * Implements AppDatabase for a single table, traffic_accumulator, at schema version 1. Room uses
 * the delegate from createOpenDelegate when it opens the database. On first creation the delegate
 * builds the table and stores the identity hash in room_master_table. On later opens it checks
 * that the on-disk table still matches the expected columns, and on every open it starts
 * invalidation tracking. The DAO is built on the first call to trafficAccumulatorDao and reused
 * afterwards, and it receives this database so its queries run through the same connections.
 */
package com.vellara.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first calls
   * still get one instance.
   */
  private val _trafficAccumulatorDao: Lazy<TrafficAccumulatorDao> = lazy {
    TrafficAccumulatorDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1; the first hash string is the same one that createAllTables writes into
    // room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "6568776b3771ad6098f1ac7b04aff9ec", "f5aa8354768b91b4b60cf895d2f52d39") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL and uid is the primary key, so there is at most one row per
        // uid, and each byte counter is a 64-bit integer.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `traffic_accumulator` (`uid` INTEGER NOT NULL, `lastCumulativeRxBytes` INTEGER NOT NULL, `lastCumulativeTxBytes` INTEGER NOT NULL, `accumulatedRxBytes` INTEGER NOT NULL, `accumulatedTxBytes` INTEGER NOT NULL, PRIMARY KEY(`uid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single identity row, however often this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6568776b3771ad6098f1ac7b04aff9ec')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the entity table; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `traffic_accumulator`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open, not only on first creation, so change tracking is set up for each
        // opened database.
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration; this schema declares no FTS tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Equality covers column names, types, NOT NULL flags and primary-key positions, plus the
      // foreign-key and index sets, which are both empty here.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTrafficAccumulator: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The 1 is uid's position in the primary key; every other column passes 0 because it is
        // not part of the key.
        _columnsTrafficAccumulator.put("uid", TableInfo.Column("uid", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrafficAccumulator.put("lastCumulativeRxBytes", TableInfo.Column("lastCumulativeRxBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrafficAccumulator.put("lastCumulativeTxBytes", TableInfo.Column("lastCumulativeTxBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrafficAccumulator.put("accumulatedRxBytes", TableInfo.Column("accumulatedRxBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrafficAccumulator.put("accumulatedTxBytes", TableInfo.Column("accumulatedTxBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrafficAccumulator: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrafficAccumulator: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrafficAccumulator: TableInfo = TableInfo("traffic_accumulator",
            _columnsTrafficAccumulator, _foreignKeysTrafficAccumulator, _indicesTrafficAccumulator)
        // Reads the live layout of traffic_accumulator from this connection.
        val _existingTrafficAccumulator: TableInfo = read(connection, "traffic_accumulator")
        if (!_infoTrafficAccumulator.equals(_existingTrafficAccumulator)) {
          // A mismatch is reported as a failed result whose message lists the expected and found
          // layouts, rather than being thrown from here.
          return RoomOpenDelegate.ValidationResult(false, """
              |traffic_accumulator(com.vellara.app.data.local.TrafficAccumulatorEntity).
              | Expected:
              |""".trimMargin() + _infoTrafficAccumulator + """
              |
              | Found:
              |""".trimMargin() + _existingTrafficAccumulator)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only traffic_accumulator is tracked, with no shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "traffic_accumulator")
  }

  public override fun clearAllTables(): Unit {
    // false tells the clear that the schema has no foreign keys; only traffic_accumulator is
    // emptied.
    super.performClear(false, "traffic_accumulator")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The DAO reports an empty converter list, so no converters are required.
    _typeConvertersMap.put(TrafficAccumulatorDao::class,
        TrafficAccumulatorDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty: this schema has no auto-migration specs.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // Empty: no auto-migrations are defined for this schema.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily built DAO on every call.
   */
  public override fun trafficAccumulatorDao(): TrafficAccumulatorDao = _trafficAccumulatorDao.value
}
