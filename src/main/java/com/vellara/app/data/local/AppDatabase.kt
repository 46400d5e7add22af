package com.vellara.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TrafficAccumulatorEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun trafficAccumulatorDao(): TrafficAccumulatorDao

    companion object {
        /** Room finds the checked-in [AppDatabase_Impl] by name. */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "amk.db").build()
    }
}
