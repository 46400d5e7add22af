package com.vellara.app.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-uid traffic: the last cumulative counters seen and the bytes accumulated since the last
 * upload.
 */
@Entity(tableName = "traffic_accumulator")
data class TrafficAccumulatorEntity(
    @PrimaryKey val uid: Int,
    val lastCumulativeRxBytes: Long,
    val lastCumulativeTxBytes: Long,
    val accumulatedRxBytes: Long,
    val accumulatedTxBytes: Long,
)
