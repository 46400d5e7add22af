/*
 * Backs TrafficAccumulatorDao with SQL on the traffic_accumulator table, and every call goes
 * through performSuspending on the shared database. upsert writes a whole row keyed by uid, while
 * getByUid and getPendingUpload read rows back as TrafficAccumulatorEntity. clearAccumulated sets
 * one uid's two accumulated counters to zero and keeps its last cumulative readings. Together
 * these calls store per-uid byte totals, list the uids whose totals are still non-zero, and reset
 * them one uid at a time. Each prepared statement is closed in a finally block, so a failing step
 * does not leave it open.
 */
package com.vellara.app.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TrafficAccumulatorDao_Impl(
  __db: RoomDatabase,
) : TrafficAccumulatorDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every upsert.
   */
  private val __insertAdapterOfTrafficAccumulatorEntity: EntityInsertAdapter<TrafficAccumulatorEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTrafficAccumulatorEntity = object : EntityInsertAdapter<TrafficAccumulatorEntity>() {
      // INSERT OR REPLACE on the uid primary key replaces an existing row in full, so callers must
      // supply all five fields, not only the changed ones.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `traffic_accumulator` (`uid`,`lastCumulativeRxBytes`,`lastCumulativeTxBytes`,`accumulatedRxBytes`,`accumulatedTxBytes`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TrafficAccumulatorEntity) {
        // Placeholders are 1-based and follow the column order of the query; uid is widened from
        // Int to Long for binding.
        statement.bindLong(1, entity.uid.toLong())
        statement.bindLong(2, entity.lastCumulativeRxBytes)
        statement.bindLong(3, entity.lastCumulativeTxBytes)
        statement.bindLong(4, entity.accumulatedRxBytes)
        statement.bindLong(5, entity.accumulatedTxBytes)
      }
    }
  }

  /**
   * Flags: not read-only, run inside a transaction.
   */
  public override suspend fun upsert(entity: TrafficAccumulatorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTrafficAccumulatorEntity.insert(_connection, entity)
  }

  public override suspend fun getByUid(uid: Int): TrafficAccumulatorEntity? {
    val _sql: String = "SELECT * FROM traffic_accumulator WHERE uid = ?"
    // Read-only and outside a transaction, since it is a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, uid.toLong())
        // Indexes are looked up by column name and throw if a column is missing, so the order of
        // SELECT * does not matter.
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfLastCumulativeRxBytes: Int = getColumnIndexOrThrow(_stmt,
            "lastCumulativeRxBytes")
        val _columnIndexOfLastCumulativeTxBytes: Int = getColumnIndexOrThrow(_stmt,
            "lastCumulativeTxBytes")
        val _columnIndexOfAccumulatedRxBytes: Int = getColumnIndexOrThrow(_stmt,
            "accumulatedRxBytes")
        val _columnIndexOfAccumulatedTxBytes: Int = getColumnIndexOrThrow(_stmt,
            "accumulatedTxBytes")
        val _result: TrafficAccumulatorEntity?
        if (_stmt.step()) {
          val _tmpUid: Int
          // Narrowed back to Int; a value written by upsert came from an Int, so it fits.
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpLastCumulativeRxBytes: Long
          _tmpLastCumulativeRxBytes = _stmt.getLong(_columnIndexOfLastCumulativeRxBytes)
          val _tmpLastCumulativeTxBytes: Long
          _tmpLastCumulativeTxBytes = _stmt.getLong(_columnIndexOfLastCumulativeTxBytes)
          val _tmpAccumulatedRxBytes: Long
          _tmpAccumulatedRxBytes = _stmt.getLong(_columnIndexOfAccumulatedRxBytes)
          val _tmpAccumulatedTxBytes: Long
          _tmpAccumulatedTxBytes = _stmt.getLong(_columnIndexOfAccumulatedTxBytes)
          _result = TrafficAccumulatorEntity(_tmpUid, _tmpLastCumulativeRxBytes,
              _tmpLastCumulativeTxBytes, _tmpAccumulatedRxBytes, _tmpAccumulatedTxBytes)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingUpload(): List<TrafficAccumulatorEntity> {
    val _sql: String =
        "SELECT * FROM traffic_accumulator WHERE accumulatedRxBytes > 0 OR accumulatedTxBytes > 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
        val _columnIndexOfLastCumulativeRxBytes: Int = getColumnIndexOrThrow(_stmt,
            "lastCumulativeRxBytes")
        val _columnIndexOfLastCumulativeTxBytes: Int = getColumnIndexOrThrow(_stmt,
            "lastCumulativeTxBytes")
        val _columnIndexOfAccumulatedRxBytes: Int = getColumnIndexOrThrow(_stmt,
            "accumulatedRxBytes")
        val _columnIndexOfAccumulatedTxBytes: Int = getColumnIndexOrThrow(_stmt,
            "accumulatedTxBytes")
        val _result: MutableList<TrafficAccumulatorEntity> = mutableListOf()
        // Collects every matching row; no matches gives an empty list, never null.
        while (_stmt.step()) {
          val _item: TrafficAccumulatorEntity
          val _tmpUid: Int
          _tmpUid = _stmt.getLong(_columnIndexOfUid).toInt()
          val _tmpLastCumulativeRxBytes: Long
          _tmpLastCumulativeRxBytes = _stmt.getLong(_columnIndexOfLastCumulativeRxBytes)
          val _tmpLastCumulativeTxBytes: Long
          _tmpLastCumulativeTxBytes = _stmt.getLong(_columnIndexOfLastCumulativeTxBytes)
          val _tmpAccumulatedRxBytes: Long
          _tmpAccumulatedRxBytes = _stmt.getLong(_columnIndexOfAccumulatedRxBytes)
          val _tmpAccumulatedTxBytes: Long
          _tmpAccumulatedTxBytes = _stmt.getLong(_columnIndexOfAccumulatedTxBytes)
          _item = TrafficAccumulatorEntity(_tmpUid, _tmpLastCumulativeRxBytes,
              _tmpLastCumulativeTxBytes, _tmpAccumulatedRxBytes, _tmpAccumulatedTxBytes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAccumulated(uid: Int): Unit {
    val _sql: String =
        "UPDATE traffic_accumulator SET accumulatedRxBytes = 0, accumulatedTxBytes = 0 WHERE uid = ?"
    // Write inside a transaction, like upsert.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, uid.toLong())
        // One step runs the UPDATE; an unknown uid changes no rows and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, since every entity column maps to an Int or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
