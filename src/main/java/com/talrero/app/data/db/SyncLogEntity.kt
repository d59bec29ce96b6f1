package com.talrero.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_logs")
data class SyncLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val syncType: String,
    val status: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
)
