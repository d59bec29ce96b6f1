package com.talrero.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [FileEntity::class, PendingUploadEntity::class, NotificationEntity::class, SyncLogEntity::class],
    version = 1,
    exportSchema = false
)
abstract class TalreRoDatabase : RoomDatabase() {
    abstract fun fileDao(): FileDao
    abstract fun pendingUploadDao(): PendingUploadDao
    abstract fun notificationDao(): NotificationDao
    abstract fun syncLogDao(): SyncLogDao

    companion object {
        @Volatile
        private var INSTANCE: TalreRoDatabase? = null

        /** One database for the app and SyncWorker, so Room's flows see the worker's writes. */
        fun getDatabase(context: Context): TalreRoDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, TalreRoDatabase::class.java, "talrero.db")
                .build().also { INSTANCE = it }
        }
    }
}
