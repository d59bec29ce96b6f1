package com.talrero.app.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An in-app notification; category is one of UPLOADS, SYNC, UPDATES, SYSTEM.
 */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val message: String,
    val category: String,
    val fileId: String? = null,
    val isRead: Boolean = false,
    val timestamp: Long = System.currentTimeMillis(),
)
