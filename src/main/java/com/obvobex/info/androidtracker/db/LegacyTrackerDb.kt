package com.obvobex.info.androidtracker.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities=[ HistoryEventOld::class],
    version= 3, exportSchema = false
)
@TypeConverters(TrackerDbTypeConverters::class)
abstract class LegacyTrackerDb: RoomDatabase(){
    abstract fun historyEventDao(): HistoryEventDao

    companion object{
        /**
         * Volatile so a thread reading outside the lock sees a fully built instance.
         */
        @Volatile
        private var appDB: LegacyTrackerDb?=null
        private val initLock= Any()

        fun getInstance(context: Context): LegacyTrackerDb {
            appDB?.let{
                return it
            }
            // The check is repeated under the lock so two threads racing past the first check
            // build only one database.
            synchronized(initLock){
                return appDB?:
                    Room.databaseBuilder(
                        context.applicationContext,
                        LegacyTrackerDb::class.java,
                        "tracker.db"
                    )
                        .build().also {  appDB=it }
            }
        }

    }
}
