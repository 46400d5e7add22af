package com.vellara.app.data.local

import androidx.room.Dao

@Dao
interface TrafficAccumulatorDao {
    suspend fun upsert(entity: TrafficAccumulatorEntity)

    suspend fun getByUid(uid: Int): TrafficAccumulatorEntity?

    suspend fun getPendingUpload(): List<TrafficAccumulatorEntity>

    suspend fun clearAccumulated(uid: Int)
}
